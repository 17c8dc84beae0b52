/*
 * Holds an error text plus an optional ServiceMessage detail and passes both through a Parcel.
 * Equality and hashing depend on the text only.
 */
package app.net2;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceError implements Parcelable {
    protected String message;
    protected ServiceMessage detail;

    //region CONSTRUCTORS
    public ServiceError() {
    }

    public ServiceError(Parcel pIn) {
        // Reads message then detail, matching writeToParcel. The ServiceMessage class loader lets
        // the CREATOR of the nested Parcelable be found.
        message = pIn.readString();
        detail = pIn.readParcelable(ServiceMessage.class.getClassLoader());
    }
    //endregion

    //region ACCESSORS
    public String getMessage() {
        return message;
    }

    public ServiceMessage getDetail() {
        return detail;
    }

    public void setMessage(String pValue) {
        message = pValue;
    }

    public void setDetail(ServiceMessage pValue) {
        detail = pValue;
    }
    //endregion

    //region IMPLEMENTATION Object
    @Override
    public boolean equals(Object pObject) {
        if (pObject == null)
            return false;

        if (pObject == this)
            return true;

        // Two errors compare equal when their messages are equal.
        if (pObject instanceof ServiceError) {
            String other = ((ServiceError) pObject).message;
            // A null message equals only another null message, so two errors with no text compare
            // equal whatever their details are.
            return message == null ? other == null : message.equals(other);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null message, which stays consistent with equals treating two null
        // messages as equal.
        return message == null ? 0 : message.hashCode();
    }

    //endregion

    //region IMPLEMENTATION Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlag) {
        pDest.writeString(message);
        // Detail is written as a nested Parcelable and may be null. readParcelable in the Parcel
        // constructor restores it from the same position.
        pDest.writeParcelable(detail, pFlag);
    }

    // Creator
    public static final Parcelable.Creator<ServiceError> CREATOR = new Parcelable.Creator<ServiceError>() {
        @Override
        public ServiceError createFromParcel(Parcel pIn) {
            return new ServiceError(pIn);
        }

        @Override
        public ServiceError[] newArray(int pSize) {
            return new ServiceError[pSize];
        }
    };
    //endregion
}
