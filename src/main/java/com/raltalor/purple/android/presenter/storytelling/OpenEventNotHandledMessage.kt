/*
 * Builds, on invocation, the log text for an open event whose action was not handled; a null
 * action prints as null.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction

internal class OpenEventNotHandledMessage(private val action: BaseAction?) : () -> String {
    override fun invoke(): String {
        return "OpenEvent was not handled: $action"
    }
}
