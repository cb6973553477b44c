/*
 * Builds, on invocation, log text naming a storytelling action, such as
 * "onStorytellingAction[action=null]" when the action is null.
 */
package com.raltalor.purple.android.presenter.storytelling

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction

internal class StorytellingActionMessage(private val action: BaseAction?) : () -> String {
    override fun invoke(): String {
        return "onStorytellingAction[action=$action]"
    }
}
