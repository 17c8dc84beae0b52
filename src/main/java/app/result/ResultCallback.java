/*
 * Defines a binder interface carrying a result code and an optional Bundle between processes. The
 * stub registers itself under a descriptor string, asInterface hands back the local object when
 * the binder lives in the same process and wraps it in a proxy otherwise, and onTransact unpacks
 * incoming calls into onReceiveResult.
 */
package app.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {

    void onReceiveResult(int resultCode, Bundle resultData);

    /** Local-side IPC implementation stub class.  */
    abstract class ResultCallbackStub extends Binder implements ResultCallback {
        /**
         * Holds a binder from another process; asBinder hands that binder back.
         */
        private static class ResultCallbackProxy implements ResultCallback {
            private IBinder remote;

            ResultCallbackProxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onReceiveResult(int i, Bundle bundle) {

            }
        }

        /** Construct the stub at attach it to the interface.  */
        public ResultCallbackStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object within the same process.
            attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Cast an IBinder object into an android.support.v4.os.IResultReceiver interface, generating a
         * proxy if needed.
         */
        public static ResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local binder answers with its registered interface and is cast directly; otherwise
            // a proxy is created around the binder.
            IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            return ((iInterface != null) && (iInterface instanceof ResultCallback)) ? (ResultCallback)iInterface:new ResultCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard interface query with the same descriptor the
                    // constructor registered.
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                // transaction code of onReceiveResult
                case 1:
                    // Rejects parcels written for another descriptor before any data is read.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    // Reads the result code, then an int flag: non-zero means a Bundle follows,
                    // zero means the result data is null.
                    onReceiveResult(data.readInt(), data.readInt() != 0?Bundle.CREATOR.createFromParcel(data):null);
                    return true;
            }
            // Any other code is left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
