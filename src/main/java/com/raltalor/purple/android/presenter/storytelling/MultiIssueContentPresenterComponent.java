package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

/**
 * The component of a presenter's screen in its activity ({@link MultiIssueContentPresenterFragment}): what the app
 * hands the reader through the activity's {@link PresenterModule}; the content loaders build theirs from it.
 */
public interface MultiIssueContentPresenterComponent {

    void inject(MultiIssueContentPresenterFragment multiIssueContentPresenterFragment);

    ContentLoaderComponent.Builder contentLoaderComponentBuilder();

    interface Builder {
        Builder activity(Activity activity);

        Builder activityModule(PresenterModule activityModule);

        MultiIssueContentPresenterComponent build();
    }
}
