/*
 * A storytelling presenter that runs in ARTICLES mode and adds a channel presenter version entry
 * to the base presenter's version info.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import android.app.Application;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelContentPresenter extends StorytellingContentPresenter {

    private static final Logger logger = LoggerFactory.getLogger(ChannelContentPresenter.class);

    public ChannelContentPresenter(Application application) {
        super(application);
    }

    @Override
    protected PresenterMode getPresenterMode() {
        return PresenterMode.ARTICLES;
    }

    @Override
    public Map<String, String> getVersionInfo() {
        // Copying into a new HashMap leaves the map returned by super unchanged. If the base map
        // already holds the key "Presenter (Channels)", put replaces it. Example: version "2.1"
        // and scm "abc" give the value "2.1 (abc)".
        Map<String, String> result = new HashMap<>(super.getVersionInfo());
        result.put("Presenter (Channels)", String.format("%s (%s)", application.getString(AppResources.string.channel_presenter_version), application.getString(AppResources.string.channel_presenter_scm_version)));
        return result;
    }

    @Override
    public String getTitle() {
        // Uses the class literal, not getClass, so a subclass that does not override this still
        // reports "ChannelContentPresenter".
        return ChannelContentPresenter.class.getSimpleName();
    }
}
