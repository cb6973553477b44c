/*
 * Stand-in for the View extensions of androidx core-ktx (androidx.core:core-ktx, not served by the registry): the
 * members the app's Kotlin calls, as core-ktx defines them.
 */
@file:JvmName("ViewKt")

package androidx.core.view

import android.view.View

/** `true` when the view is [View.VISIBLE]; setting `false` makes it [View.GONE]. */
inline var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        visibility = if (value) View.VISIBLE else View.GONE
    }
