/*
 * Parcelable result of a transfer, sent back to the client; it starts with status Success and adds
 * paths, names, mode, priority, tag and a second error code to the BaseServiceResponse fields.
 * writeToParcel writes the superclass fields and then its own in a fixed order that the Parcel
 * constructor reads back exactly, so a new field must be added to both at the same position.
 */
package app.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import app.net2.BaseServiceResponse;
import app.net2.ServiceStatus;

public class TransferResponse extends BaseServiceResponse {

    public static final Parcelable.Creator<TransferResponse> CREATOR = new Parcelable.Creator<TransferResponse>() {
        @Override
        public TransferResponse createFromParcel(Parcel source) {
            return new TransferResponse(source);
        }

        @Override
        public TransferResponse[] newArray(int size) {
            return new TransferResponse[size];
        }
    };

    private String localPath;
    private String remoteUri;
    private String localName;
    private String remoteName;
    private int mode;
    private int priority;
    private String tag;
    private int errorCode2;

    public TransferResponse() {
        // sendResponse replaces this default status through setCode.
        super(ServiceStatus.Success);
    }

    public TransferResponse(Parcel source) {
        super(source);
        localPath = source.readString();
        remoteUri = source.readString();
        localName = source.readString();
        remoteName = source.readString();
        mode = source.readInt();
        priority = source.readInt();
        tag = source.readString();
        errorCode2 = source.readInt();
    }

    /**
     * Copies the reply routing data from a request: its message becomes the correlation id, its
     * requestTag the tag, and mode, priority and local path come from its settings, so the request
     * and its settings must be non-null. Remote URI, names and errorCode2 stay unset.
     */
    public TransferResponse(TransferRequest request) {
        super(ServiceStatus.Success);
        setCorrelationId(request.getMessage());
        setTag(request.getRequestTag());
        setMode(request.getSettings().getMode());
        setPriority(request.getSettings().getPriority());
        setLocalPath(request.getSettings().getLocalPath());
    }

    public String getRemoteName() {
        return remoteName;
    }
    public String getRemoteUri() { return remoteUri; }
    public String getTag() {
        return tag;
    }
    public int getErrorCode2() { return errorCode2; }
    public String getLocalName() { return localName; }
    public int getPriority() { return priority; }
    public int getMode() { return mode; }

    public void setRemoteName(String value) {
        remoteName = value;
    }
    public void setRemoteUri(String value) { remoteUri = value; }
    public void setTag(String value) {
        tag = value;
    }
    /**
     * Stores errorCode2, which getErrorCode2 returns and which is parcelled last.
     */
    public void setErrorCode(int value) {
        errorCode2 = value;
    }
    public void setLocalName(String value) { localName = value; }
    public void setPriority(int value) { priority = value;}
    public void setLocalPath(String value) { localPath = value; }
    public void setMode(int value) {
        mode = value;
    }

    @Override
    public String toString() {
        // Of the fields declared here, only localPath appears in the text.
        return String.format("%s\nTransferServiceResponse [localPath=%s]",
                super.toString(),
                localPath);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(localPath);
        dest.writeString(remoteUri);
        dest.writeString(localName);
        dest.writeString(remoteName);
        dest.writeInt(mode);
        dest.writeInt(priority);
        dest.writeString(tag);
        dest.writeInt(errorCode2);
    }
}
