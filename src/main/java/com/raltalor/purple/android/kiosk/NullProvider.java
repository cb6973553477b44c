/*
 * Provider whose get always returns null, the default for every service provider in
 * KioskApplication.
 */
package com.raltalor.purple.android.kiosk;

import javax.inject.Provider;

class NullProvider<T> implements Provider<T> {

    public static <T> Provider<T> create() {
        return new NullProvider<>();
    }

    @Override
    public T get() {
        return null;
    }
}
