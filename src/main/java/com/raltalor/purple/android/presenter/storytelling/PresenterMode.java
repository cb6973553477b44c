package com.raltalor.purple.android.presenter.storytelling;

/**
 * What a storytelling presenter shows: the issues of the kiosk (one issue at a time, with table of contents and
 * bookmarks) or the articles of a channel (several articles side by side).
 */
public enum PresenterMode {
    ISSUES,
    ARTICLES
}
