/*
 * Wraps a fixed string so it can be passed where () -> String is expected.
 */
package com.raltalor.purple.android.app.audio

class StringValueProvider(private val value: String) : () -> String {

    override fun invoke() = getValue()

    fun getValue() = value
}
