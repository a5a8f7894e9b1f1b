package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the AIDL interface of Google Play's In-app Billing service (version 3), which no
 * served artifact holds: the members the app calls, and a Stub that a billing service extends.
 * Stub.asInterface gives the service of a binder in this process (Play itself is not here: the
 * host answers the bind with a billing stand-in); a binder of another process gives null.
 */
public interface IInAppBillingService extends IInterface {

    /** RESPONSE_CODE and, when it is 0, BUY_INTENT: the PendingIntent of Play's buy screen. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /** RESPONSE_CODE and, when it is 0, INAPP_PURCHASE_ITEM_LIST and INAPP_PURCHASE_DATA_LIST. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** The response code: 0 when the purchase of that token was owned and is consumed now. */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IInAppBillingService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
