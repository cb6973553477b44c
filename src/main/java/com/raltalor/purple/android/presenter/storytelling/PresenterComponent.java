package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;

/**
 * The component of a storytelling presenter (built once per presenter with its {@link PresenterMode}); the presenter
 * hands it to its screen ({@link HasFragmentComponent}), which builds the activity component from it.
 * {@code StorytellingContentComponent} and {@code FragmentComponent} are the same component under other names.
 */
public interface PresenterComponent {

    MultiIssueContentPresenterComponent.Builder activityComponentBuilder();

    void inject(StorytellingContentPresenter presenter);

    interface Builder {
        Builder application(Application application);

        Builder presenterMode(PresenterMode presenterMode);

        PresenterComponent build();
    }
}
