/*
 * Supplies the fixed service-connected event name as a string-returning function.
 */
package com.raltalor.purple.android.app.audio

object ConnectedEventNameProvider : () -> String {

    override fun invoke() = getEventName()

    fun getEventName() = "onServiceConnected"
}
