/*
 * Creates ViewModels for ViewModelProvider by returning whatever the injected Provider yields,
 * without looking at the requested class.
 */
package com.raltalor.purple.android.presenter.storytelling

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * JvmSuppressWildcards keeps the Java parameter type Provider<Type> rather than a wildcard type.
 */
open class GenericViewModelFactory<Type : ViewModel> constructor(
        private val viewModelProvider: Provider<@JvmSuppressWildcards Type>) : ViewModelProvider.Factory {

    /**
     * Callers must request Type or a supertype, because this cast is unchecked and a mismatch
     * fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return viewModelProvider.get() as T
    }
}
