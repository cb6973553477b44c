/*
 * Lets a parent fragment learn when a content fragment creates its engine.
 */
package com.raltalor.purple.android.presenter.storytelling;

public interface StorytellingResumeListener {

    void onStorytellingResumed(StorytellingContentFragment storytellingContentFragment);

}
