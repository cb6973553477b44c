/*
 * Kotlin-style one-argument predicate that is true for any fragment that is not a DialogFragment;
 * KioskBaseFragment uses it to pick which child fragments to remove before it swaps its view.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NonDialogFragmentFilter extends Lambda implements Function1 {

    public static final NonDialogFragmentFilter INSTANCE = new NonDialogFragmentFilter();

    @Override
    public Object invoke(Object o) {
        // Casts the argument to Fragment, so any other type throws ClassCastException.
        return invoke((Fragment) o);
    }

    public final boolean invoke(Fragment fragment) {
        return !(fragment instanceof DialogFragment);
    }

    NonDialogFragmentFilter() {
        // Arity 1 matches Function1.
        super(1);
    }
}
