@file:JvmName("DimensionExtensions")

package com.raltalor.purple.android.commons.ui

import android.content.Context

/** The Kotlin extension form of [DimensionsKt.dpToPx]: this many dp in pixels of the context's display. */
fun Float.dpToPx(context: Context): Int = DimensionsKt.dpToPx(this, context)
