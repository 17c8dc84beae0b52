/*
 * Carries the outcome of a service call, which is a ServiceStatus, a message, a numeric error code
 * and a correlation id, and moves it between Android components as a Parcelable. The constructors
 * chain down to the three-argument form. writeToParcel and the Parcel constructor must agree on
 * field order. equals and hashCode both key on the correlation id alone.
 */
package app.net2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Pattern;

public class BaseServiceResponse implements Parcelable {
    // Regex for an error code: digits, a dash, then text
    private static final Pattern errorCodePattern = Pattern.compile("([0-9]+)\\-(.*)");

    //region ATTRIBUTES
    // Response code
    protected ServiceStatus code;
    // Response message
    protected String message;
    // Response error code
    protected int errorCode;
    // Correlation Id
    protected String correlationId;
    //endregion

    //region CONSTRUCTORS
    public BaseServiceResponse(Parcel pIn) {
        // Reads fields in the exact order writeToParcel writes them: status int, message,
        // correlation id, then error code. fromCode yields null for an int that no ServiceStatus
        // carries, so code can come back null.
        code = ServiceStatus.fromCode(pIn.readInt());
        message = pIn.readString();
        correlationId = pIn.readString();
        errorCode = pIn.readInt();
    }

    public BaseServiceResponse(ServiceStatus pCode) {
        // Defaults chain through the other constructors: new
        // BaseServiceResponse(ServiceStatus.Success) ends with message "", correlation id "-1" and
        // error code 0.
        this(pCode, "");
    }

    public BaseServiceResponse(ServiceStatus pCode, String pMessage) {
        this(pCode, pMessage, "-1");
    }

    public BaseServiceResponse(ServiceStatus pCode, String pMessage, String pCorrelationId) {
        code = pCode;
        message = pMessage;
        correlationId = pCorrelationId;
        // The error code starts at 0 and changes only through setMessageAndErrorCode or by reading
        // a Parcel.
        errorCode = 0;
    }
    //endregion


    //region ACCESSORS
    public ServiceStatus getCode() {
        return code;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(ServiceStatus pValue) {
        code = pValue;
    }

    public void setCorrelationId(String pValue) {
        correlationId = pValue;
    }

    public void setMessageAndErrorCode(String pMessage, int pErrorCode) {
        errorCode = pErrorCode;
        message = pMessage;
    }
    //endregion

    //region IMPLEMENTATION Object
    @Override
    public boolean equals(Object pObject) {
        if (pObject == null) {
            return false;
        }

        if (pObject == this) {
            return true;
        }

        // Equality rests on correlationId only, so responses with the same
        // correlation id compare equal.
        if (pObject instanceof BaseServiceResponse
                && correlationId.equals(((BaseServiceResponse) pObject).correlationId)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal responses share a hash. Every
        // response built without an explicit id carries "-1" and so gets the same hash.
        return correlationId.hashCode();
    }

    @Override
    public String toString() {
        return String.format("BaseServiceResponse [mCode=%s, mMessage=%s, mErrorCode=%d, mCorrelationId=%s]",
                code, message, Integer.valueOf(errorCode), correlationId);
    }
    //endregion

    //region IMPLEMENTATION Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlag) {
        // Writes the status as its int code so the Parcel constructor can map it back with
        // ServiceStatus.fromCode. Keep this order in step with that constructor.
        pDest.writeInt(code.getCode());
        pDest.writeString(message);
        pDest.writeString(correlationId);
        pDest.writeInt(errorCode);
    }

    // Creator
    public static final Parcelable.Creator<BaseServiceResponse> CREATOR = new Parcelable.Creator<BaseServiceResponse>() {
        @Override
        public BaseServiceResponse createFromParcel(Parcel pIn) {
            return new BaseServiceResponse(pIn);
        }

        @Override
        public BaseServiceResponse[] newArray(int pSize) {
            return new BaseServiceResponse[pSize];
        }
    };
    //endregion
}
