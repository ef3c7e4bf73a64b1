/*
 * Describes the binder interface of a remote in-app purchase service and both ends of its wire
 * protocol. IapConnectorStub receives transactions by code, unpacks the arguments and calls the
 * abstract methods on the service side. IapConnectorProxy packs the same arguments in the same
 * order and sends them through the remote IBinder. asInterface chooses between a same-process
 * object and a new proxy. Bundles cross in both directions with IapParcelHelper's presence flag,
 * and EmptyIapConnector answers every call with null or false.
 */
package games.my.mrgs.billing.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IapConnector extends IInterface {
    /**
     * The proxy writes this as the interface token and the stub checks it with enforceInterface,
     * so both sides must use exactly this string.
     */
    String DESCRIPTOR = "com.sec.android.iap.IAPConnector";

    Bundle getInfo(int apiVersion) throws RemoteException;

    Bundle requestOwnedItems(String packageName, String itemType, int startNum, int endNum, String startDate, String endDate) throws RemoteException;

    Bundle requestPayment(int mode, String packageName, String itemId, int startNum, int endNum, String extra) throws RemoteException;

    boolean unregisterCallback(IapServiceCallback callback) throws RemoteException;

    boolean registerCallback(IapServiceCallback callback, Bundle param) throws RemoteException;

    abstract class IapConnectorStub extends Binder implements IapConnector {
        /**
         * Codes 1 to 5 must match the values the proxy passes to transact and the case labels in
         * onTransact. Changing one side alone sends a call to the wrong method.
         */
        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_unregisterCallback = 2;
        static final int TRANSACTION_getInfo = 3;
        static final int TRANSACTION_requestPayment = 4;
        static final int TRANSACTION_requestOwnedItems = 5;

        public IapConnectorStub() {
            // Registers this object under the descriptor so queryLocalInterface finds it when
            // caller and service share a process.
            this.attachInterface(this, "com.sec.android.iap.IAPConnector");
        }

        /**
         * A null binder yields null. A binder that is a local object of this interface is returned
         * as is, with no parcels involved. Any other binder is wrapped in a new proxy on each
         * call.
         */
        public static IapConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.sec.android.iap.IAPConnector");
                return (IapConnector) (iin != null && iin instanceof IapConnector ? (IapConnector) iin : new IapConnectorProxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes, 1 through 16777215, carry an interface token to check. System
            // codes such as the descriptor query below skip the check.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("com.sec.android.iap.IAPConnector");
            }

            switch (code) {
                // The framework's interface-descriptor query (IBinder.INTERFACE_TRANSACTION),
                // answered with the descriptor string alone.
                case 1598968902:
                    reply.writeString("com.sec.android.iap.IAPConnector");
                    return true;
                case 1: {
                    // Arguments are read in the order the proxy writes them: the callback binder
                    // first, then the optional Bundle.
                    IapServiceCallback callback = IapServiceCallback.IapServiceCallbackStub.asInterface(data.readStrongBinder());
                    Bundle param = (Bundle) IapParcelHelper.readNullableParcelable(data, android.os.Bundle.CREATOR);
                    boolean registered = this.registerCallback(callback, param);
                    // writeNoException comes first so that the proxy's readException finds no
                    // error before it reads the boolean, which is sent as 1 or 0.
                    reply.writeNoException();
                    reply.writeInt(registered ? 1 : 0);
                    return true;
                }
                case 2: {
                    IapServiceCallback callback = IapServiceCallback.IapServiceCallbackStub.asInterface(data.readStrongBinder());
                    boolean unregistered = this.unregisterCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(unregistered ? 1 : 0);
                    return true;
                }
                case 3: {
                    int apiVersion = data.readInt();
                    Bundle info = this.getInfo(apiVersion);
                    reply.writeNoException();
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE and marks the Bundle as a
                    // return value. A null result is sent as a lone 0.
                    IapParcelHelper.writeNullableParcelable(reply, info, 1);
                    return true;
                }
                case 4: {
                    int mode = data.readInt();
                    String packageName = data.readString();
                    String itemId = data.readString();
                    int startNum = data.readInt();
                    int endNum = data.readInt();
                    String extra = data.readString();
                    Bundle payment = this.requestPayment(mode, packageName, itemId, startNum, endNum, extra);
                    reply.writeNoException();
                    IapParcelHelper.writeNullableParcelable(reply, payment, 1);
                    return true;
                }
                case 5: {
                    String packageName = data.readString();
                    String itemType = data.readString();
                    int startNum = data.readInt();
                    int endNum = data.readInt();
                    String startDate = data.readString();
                    String endDate = data.readString();
                    Bundle ownedItems = this.requestOwnedItems(packageName, itemType, startNum, endNum, startDate, endDate);
                    reply.writeNoException();
                    IapParcelHelper.writeNullableParcelable(reply, ownedItems, 1);
                    return true;
                }
                default:
                    // Codes not listed here fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method obtains two parcels, writes the token and then the arguments,
         * and makes a blocking call (flags 0). It then rethrows any remote exception through
         * readException and reads the result.
         */
        private static class IapConnectorProxy implements IapConnector {
            private IBinder remote;

            IapConnectorProxy(IBinder remote) {
                this.remote = remote;
            }

            public String getInterfaceDescriptor() {
                return "com.sec.android.iap.IAPConnector";
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean registerCallback(IapServiceCallback cb, Bundle param) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
                    data.writeStrongInterface(cb);
                    // Flag 0 here, because this Bundle is an argument rather than a return value.
                    IapParcelHelper.writeNullableParcelable(data, param, 0);
                    this.remote.transact(1, data, reply, 0);
                    // Must run before the result is read: it throws if the service wrote an
                    // exception in place of writeNoException.
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    // Recycled in finally so the pooled parcels go back even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean unregisterCallback(IapServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
                    data.writeStrongInterface(cb);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public Bundle getInfo(int apiVersion) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
                    data.writeInt(apiVersion);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    // A leading 0 in the reply decodes as a null Bundle.
                    result = (Bundle) IapParcelHelper.readNullableParcelable(reply, android.os.Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public Bundle requestPayment(int mode, String packageName, String itemId, int startNum, int endNum, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
                    // The write order (mode, package, item id, start, end, extra) must match the
                    // reads in case 4.
                    data.writeInt(mode);
                    data.writeString(packageName);
                    data.writeString(itemId);
                    data.writeInt(startNum);
                    data.writeInt(endNum);
                    data.writeString(extra);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    result = (Bundle) IapParcelHelper.readNullableParcelable(reply, android.os.Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public Bundle requestOwnedItems(String packageName, String itemType, int startNum, int endNum, String startDate, String endDate) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Bundle result;
                try {
                    data.writeInterfaceToken("com.sec.android.iap.IAPConnector");
                    // The write order (package, type, start, end, start date, end date) must match
                    // the reads in case 5.
                    data.writeString(packageName);
                    data.writeString(itemType);
                    data.writeInt(startNum);
                    data.writeInt(endNum);
                    data.writeString(startDate);
                    data.writeString(endDate);
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    result = (Bundle) IapParcelHelper.readNullableParcelable(reply, android.os.Bundle.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * Encodes an optional Parcelable as an int flag, followed by the object's own fields when the
     * flag is 1. The reader treats any nonzero flag as present.
     */
    class IapParcelHelper {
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
     * Performs no work and never reaches a service: the query methods return null, both callback
     * methods return false, and asBinder returns null.
     */
    class EmptyIapConnector implements IapConnector {
        public EmptyIapConnector() {
        }

        public IBinder asBinder() {
            return null;
        }

        public Bundle requestPayment(int mode, String packageName, String itemId, int startNum, int endNum, String extra) throws RemoteException {
            return null;
        }

        public Bundle requestOwnedItems(String packageName, String itemType, int startNum, int endNum, String startDate, String endDate) throws RemoteException {
            return null;
        }

        public Bundle getInfo(int apiVersion) throws RemoteException {
            return null;
        }

        public boolean registerCallback(IapServiceCallback callback, Bundle param) throws RemoteException {
            return false;
        }

        public boolean unregisterCallback(IapServiceCallback callback) throws RemoteException {
            return false;
        }
    }
}
