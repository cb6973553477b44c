/*
 * Stand-in for the In-app Billing v3 AIDL interface of Google Play (com.android.vending.billing),
 * which no registry serves (Google retired it). This is the Java form that the aidl tool makes of
 * IInAppBillingService.aidl: the interface, its Stub (Binder side, local calls go straight through)
 * and the Proxy that marshals calls to a remote Play Store process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isBillingSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = isBillingSupported(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSkuDetails: {
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String type = data.readString();
                    Bundle skus = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    writeBundle(reply, getSkuDetails(apiVersion, packageName, type, skus));
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    writeBundle(reply, getBuyIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString()));
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    data.enforceInterface(DESCRIPTOR);
                    writeBundle(reply, getPurchases(data.readInt(), data.readString(), data.readString(), data.readString()));
                    return true;
                }
                case TRANSACTION_consumePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = consumePurchase(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static void writeBundle(Parcel reply, Bundle bundle) {
            reply.writeNoException();
            if (bundle != null) {
                reply.writeInt(1);
                bundle.writeToParcel(reply, 0);
            } else {
                reply.writeInt(0);
            }
        }

        private static final class Proxy implements IInAppBillingService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    remote.transact(TRANSACTION_isBillingSupported, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    if (skusBundle != null) {
                        data.writeInt(1);
                        skusBundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getSkuDetails, data, reply, 0);
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(sku);
                    data.writeString(type);
                    data.writeString(developerPayload);
                    remote.transact(TRANSACTION_getBuyIntent, data, reply, 0);
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    data.writeString(continuationToken);
                    remote.transact(TRANSACTION_getPurchases, data, reply, 0);
                    return readBundle(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(purchaseToken);
                    remote.transact(TRANSACTION_consumePurchase, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Bundle readBundle(Parcel reply) {
                reply.readException();
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            }
        }
    }
}
