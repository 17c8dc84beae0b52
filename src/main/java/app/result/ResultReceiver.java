/*
 * Lets a result receiver cross process boundaries as a Parcelable. Writing it exports a binder
 * stub; reading it back gives an instance holding the remote callback obtained through
 * ResultCallbackStub.asInterface. Calls arriving at the stub are forwarded to onReceiveResult,
 * posted through the handler when one is set and run directly otherwise.
 */
package app.result;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel parcel) {
            return new ResultReceiver(parcel);
        }

        @Override
        public ResultReceiver[] newArray(int i) {
            return new ResultReceiver[i];
        }
    };
    final Handler handler;
    final boolean isLocal;

    ResultCallback remoteCallback;

    /**
     * Instances read from a parcel have no handler and hold the other side's callback instead of a
     * local stub.
     */
    ResultReceiver(Parcel parcel) {
        isLocal = false;
        handler = null;
        remoteCallback = ResultCallback.ResultCallbackStub.asInterface(parcel.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Hook for subclasses; it receives every result the stub delivers.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Synchronized so that concurrent writes create a single stub; an instance read from a
        // parcel re-exports its received binder instead of creating one.
        synchronized (this) {
            if (remoteCallback == null) {
                remoteCallback = new ReceiverStub();
            }
            parcel.writeStrongBinder(remoteCallback.asBinder());
        }
    }

    class ReceiveRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ReceiveRunnable(int i, Bundle bundle) {
            resultCode = i;
            resultData = bundle;
        }

        @Override
        public void run() {
            onReceiveResult(this.resultCode, this.resultData);
        }
    }

    class ReceiverStub extends ResultCallback.ResultCallbackStub {
        @Override
        public void onReceiveResult(int code, Bundle data) {
            // With a handler the result runs on that handler's thread; without one it runs on the
            // binder thread that delivered it.
            if (handler != null) {
                handler.post(new ReceiveRunnable(code, data));
            } else {
                ResultReceiver.this.onReceiveResult(code, data);
            }
        }
    }
}
