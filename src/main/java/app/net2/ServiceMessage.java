/*
 * Pairs a title and a body and parcels them together as one two-element string array.
 */
package app.net2;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceMessage implements Parcelable {
    private String title;
    private String body;

    //region CONSTRUCTORS
    public ServiceMessage(Parcel pIn) {
        readFromParcel(pIn);
    }

    public ServiceMessage(String pTitle, String pBody) {
        title = pTitle;
        body = pBody;
    }
    //endregion

    //region ACCESOR
    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }
    //endregion

    //region Parcelable
    public void readFromParcel(Parcel pIn) {
        // The array is sized to 2 because readStringArray fills an array supplied by the caller,
        // and its length must match the count written, here the two from writeToParcel.
        String[] data = new String[2];
        pIn.readStringArray(data);
        title = data[0];
        body = data[1];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlag) {
        // Title goes at index 0 and body at index 1, and readFromParcel reads them back by those
        // positions.
        pDest.writeStringArray(new String[]{title, body});
    }

    public static final Parcelable.Creator<ServiceMessage> CREATOR = new Creator<ServiceMessage>() {
        @Override
        public ServiceMessage createFromParcel(Parcel pIn) {
            return new ServiceMessage(pIn);
        }

        @Override
        public ServiceMessage[] newArray(int pSize) {
            return new ServiceMessage[pSize];
        }
    };
    //endregion
}
