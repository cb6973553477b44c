/*
 * Supplies FcmPushManager to FcmIntentService: the static method writes the given manager straight
 * into the service's pushManager field, and the constructor keeps a provider of managers.
 */
package com.raltalor.purple.android.app.purple.push;

import javax.inject.Provider;

public final class FcmIntentServiceInjector {

    private final Provider<FcmPushManager> pushManagerProvider;

    public static void injectPushManager(FcmIntentService instance, FcmPushManager pushManager) {
        instance.pushManager = pushManager;
    }

    public FcmIntentServiceInjector(Provider<FcmPushManager> pushManagerProvider) {
        this.pushManagerProvider = pushManagerProvider;
    }
}
