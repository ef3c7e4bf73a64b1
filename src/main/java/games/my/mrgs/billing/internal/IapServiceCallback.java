/*
 * Defines the one-method binder callback a remote purchase service uses to deliver result Bundles.
 * It follows the same stub, proxy, nullable-parcel helper and empty-implementation pattern as
 * IapConnector. The proxy sends one-way, so a result is delivered without any reply coming back.
 */
package games.my.mrgs.billing.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IapServiceCallback extends IInterface {
    String DESCRIPTOR = "com.sec.android.iap.IAPServiceCallback";

    void onResult(Bundle result) throws RemoteException;

    abstract class IapServiceCallbackStub extends Binder implements IapServiceCallback {
        static final int TRANSACTION_onResult = 1;

        public IapServiceCallbackStub() {
            this.attachInterface(this, "com.sec.android.iap.IAPServiceCallback");
        }

        /**
         * Returns null for a null binder and the local object when it lives in this process. Any
         * other binder is wrapped in a new proxy.
         */
        public static IapServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.sec.android.iap.IAPServiceCallback");
                return (IapServiceCallback) (iin != null && iin instanceof IapServiceCallback ? (IapServiceCallback) iin : new IapServiceCallbackProxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.sec.android.iap.IAPServiceCallback");
            }

            switch (code) {
                case 1598968902:
                    reply.writeString("com.sec.android.iap.IAPServiceCallback");
                    return true;
                case 1:
                    // Nothing is written to reply: the proxy sends this code one-way with a null
                    // reply parcel.
                    Bundle result = (Bundle) CallbackParcelHelper.readNullableParcelable(data, android.os.Bundle.CREATOR);
                    this.onResult(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class IapServiceCallbackProxy implements IapServiceCallback {
            private IBinder remote;

            IapServiceCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                return "com.sec.android.iap.IAPServiceCallback";
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void onResult(Bundle param) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.sec.android.iap.IAPServiceCallback");
                    CallbackParcelHelper.writeNullableParcelable(data, param, 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY. transact returns without waiting for onResult
                    // to run, so there is no reply parcel and no readException.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }

            }
        }
    }

    /**
     * Uses the same 0/1 presence encoding as IapConnector's helper, and both ends of onResult go
     * through it.
     */
    class CallbackParcelHelper {
        private static <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> creator) {
            return in.readInt() != 0 ? creator.createFromParcel(in) : null;
        }

        private static <T extends Parcelable> void writeNullableParcelable(Parcel out, T val, int parcelableFlags) {
            if (val != null) {
                out.writeInt(1);
                val.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }

        }
    }

    /**
     * Accepts and drops every result. asBinder returns null.
     */
    class EmptyIapServiceCallback implements IapServiceCallback {
        public EmptyIapServiceCallback() {
        }

        public IBinder asBinder() {
            return null;
        }

        public void onResult(Bundle result) throws RemoteException {
        }
    }
}
