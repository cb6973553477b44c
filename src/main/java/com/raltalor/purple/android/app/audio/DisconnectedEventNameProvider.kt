/*
 * Supplies the fixed service-disconnected event name as a string-returning function.
 */
package com.raltalor.purple.android.app.audio

object DisconnectedEventNameProvider : () -> String {

    override fun invoke() = getEventName()

    fun getEventName() = "onServiceDisconnected"
}
