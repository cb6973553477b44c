package com.raltalor.purple.android.kiosk.purple.billing.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import io.reactivex.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the Google Play in-app billing service and hands it on. The binding is kept and reused until
 * the Play Store disconnects it.
 */
public class GooglePlayConnectionManager {

    private static final Logger LOG = LoggerFactory.getLogger(GooglePlayConnectionManager.class);

    static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private volatile IInAppBillingService service;

    /**
     * @return an Observable that emits the connected billing service once and completes, or fails
     * with {@link BillingUnavailableException} when the Play Store can't be bound.
     */
    public Observable<IInAppBillingService> getService(Context context) {
        return Observable.defer(() -> {
            IInAppBillingService connected = service;
            if (connected != null && connected.asBinder().isBinderAlive()) {
                return Observable.just(connected);
            }
            return Observable.create(emitter -> {
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        LOG.debug("Billing service connected: {}", name);
                        IInAppBillingService bound = IInAppBillingService.Stub.asInterface(binder);
                        service = bound;
                        emitter.onNext(bound);
                        emitter.onComplete();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        LOG.debug("Billing service disconnected: {}", name);
                        service = null;
                    }
                };
                Intent intent = new Intent(ACTION_BIND).setPackage(PLAY_STORE_PACKAGE);
                boolean bound;
                try {
                    bound = context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                } catch (SecurityException e) {
                    LOG.warn("Not allowed to bind the billing service", e);
                    bound = false;
                }
                if (!bound) {
                    emitter.tryOnError(new BillingUnavailableException());
                }
            });
        });
    }

    /**
     * The Play Store's billing service is not available on this device.
     */
    public static class BillingUnavailableException extends Exception {
        public BillingUnavailableException() {
            super("Google Play billing service not available");
        }
    }
}
