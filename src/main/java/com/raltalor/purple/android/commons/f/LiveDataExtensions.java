/*
 * Adapts a Kotlin function to a LiveData Observer. Each value delivered while the owner is active
 * is passed to the function, and the registration follows the owner's lifecycle.
 */
package com.raltalor.purple.android.commons.f;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class LiveDataExtensions {

	public static <T> void observeWith(LiveData<T> receiver, LifecycleOwner lifecycleOwner, final Function1<? super T, Unit> observer) {
		receiver.observe(lifecycleOwner, new Observer<T>() {
			@Override
			public void onChanged(T t) {
				observer.invoke(t);
			}
		});
	}
}
