/*
 * Parcelable transfer request that adds settings and a request tag to the ServiceError fields it
 * extends; the correlation id lives in the inherited message. writeToParcel writes the superclass
 * fields, then settings, then the tag, and the Parcel constructor reads them back in that order,
 * so the two must change together.
 */
package app.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import app.net2.ServiceError;

public class TransferRequest extends ServiceError {

    private TransferSettings settings;
    private String requestTag;

    public TransferRequest() {
        super();
    }

    public TransferRequest(Parcel source) {
        super(source);
        // The class loader lets readParcelable find TransferSettings.CREATOR; a null settings
        // written by writeParcelable reads back as null.
        settings = source.readParcelable(TransferSettings.class.getClassLoader());
        requestTag = source.readString();
    }

    public static final Parcelable.Creator<TransferRequest> CREATOR = new Parcelable.Creator<TransferRequest>() {
        @Override
        public TransferRequest createFromParcel(Parcel source) {
            return new TransferRequest(source);
        }

        @Override
        public TransferRequest[] newArray(int size) {
            return new TransferRequest[size];
        }
    };

    public String getRequestTag() {
        return requestTag;
    }

    public TransferSettings getSettings() {
        return settings;
    }

    public void setRequestTag(String value) {
        requestTag = value;
    }

    public void setSettings(TransferSettings settings) {
        this.settings = settings;
    }


    @Override
    public String toString() {
        return super.toString() + settings.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(settings, flags);
        dest.writeString(requestTag);
    }
}
