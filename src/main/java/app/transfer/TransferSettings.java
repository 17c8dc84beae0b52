/*
 * Parcelable bundle of transfer parameters: local path, remote URI, mode, priority, time to live,
 * a deletable flag and a tag. The parcel order is localPath, remoteUri, mode, priority, ttl,
 * deletable, tag, and writeToParcel and the Parcel constructor must keep it identical.
 */
package app.transfer;

import android.os.Parcel;
import android.os.Parcelable;

public class TransferSettings implements Parcelable {

    private String localPath;
    private String remoteUri;
    private int priority;
    private int mode;
    private long ttl;
    private boolean deletable;
    private String tag;

    public TransferSettings(Parcel source) {
        localPath = source.readString();
        remoteUri = source.readString();
        mode = source.readInt();
        priority = source.readInt();
        ttl = source.readLong();
        // The boolean crosses the parcel as an int, 1 for true and 0 for false; any other value
        // reads back as false.
        deletable = source.readInt() == 1;
        tag = source.readString();
    }

    /**
     * Arguments arrive in a different order from the fields: mode and ttl come before priority, so
     * callers such as buildRequest pass priority last.
     */
    public TransferSettings(String localPath, String remoteUri, int mode, long ttl,
                     boolean deletable, String tag, int priority) {
        this.localPath = localPath;
        this.remoteUri = remoteUri;
        this.mode = mode;
        this.priority = priority;
        this.ttl = ttl;
        this.deletable = deletable;
        this.tag = tag;
    }

    public static final Creator<TransferSettings> CREATOR = new Creator<TransferSettings>() {
        @Override
        public TransferSettings createFromParcel(Parcel source) {
            return new TransferSettings(source);
        }

        @Override
        public TransferSettings[] newArray(int size) {
            return new TransferSettings[size];
        }
    };

    public int getPriority() { return priority; }
    public String getTag() { return tag; }
    public int getMode() { return mode; }
    public String getLocalPath() { return localPath; }
    public String getRemoteUri() { return remoteUri; }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        // Priority and tag are left out of the text.
        return "Request. Local path "
                + localPath + ". "
                + "Remote URI "
                + remoteUri + ". "
                + "Mode " + mode + ". "
                + "ttl " + ttl + ", "
                + (deletable ? "Deletable" : " Can't delete");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(remoteUri);
        dest.writeInt(mode);
        dest.writeInt(priority);
        dest.writeLong(ttl);
        dest.writeInt(deletable ? 1 : 0);
        dest.writeString(tag);
    }
}
