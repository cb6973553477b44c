package com.raltalor.purple.android.commons.util

/**
 * Turns a `when` used as a statement into an expression, so the compiler checks that it covers every case of a
 * sealed class or enum: `when (state) { ... }.exhaustive`.
 */
val <T> T.exhaustive: T
    get() = this
