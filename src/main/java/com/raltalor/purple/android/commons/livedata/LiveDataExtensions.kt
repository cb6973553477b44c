@file:JvmName("LiveDataExtensions")

package com.raltalor.purple.android.commons.livedata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

/** Observes the live data for as long as the owner's lifecycle is started, with a Kotlin function. */
fun <T> LiveData<T>.observeWith(owner: LifecycleOwner, onChanged: (T?) -> Unit) {
    observe(owner, Observer<T> { value -> onChanged(value) })
}
