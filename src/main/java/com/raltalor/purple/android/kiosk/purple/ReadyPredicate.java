/*
 * An RxJava predicate that ignores the tested item. Its result is only the config's entitlement
 * custom UI flag, read again on every test.
 */
package com.raltalor.purple.android.kiosk.purple;

public class ReadyPredicate<T> implements io.reactivex.functions.Predicate<T> {

	private final KioskAppConfig readinessChecker;

	public ReadyPredicate(final KioskAppConfig readinessChecker) {
		this.readinessChecker = readinessChecker;
	}

	@Override
	public boolean test(final T t) throws Exception {
		return this.readinessChecker.isEntitlementCustomUiEnabled();
	}
}
