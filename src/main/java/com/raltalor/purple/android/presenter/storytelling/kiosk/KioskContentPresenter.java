/*
 * A storytelling presenter that runs in ISSUES mode and adds a kiosk presenter version entry to
 * the base presenter's version info.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.presenter.storytelling.PresenterMode;
import com.raltalor.purple.android.presenter.storytelling.StorytellingContentPresenter;

import java.util.HashMap;
import java.util.Map;

public class KioskContentPresenter extends StorytellingContentPresenter {

    public KioskContentPresenter(Application application) {
        super(application);
    }

    @Override
    protected PresenterMode getPresenterMode() {
        return PresenterMode.ISSUES;
    }

    @Override
    public Map<String, String> getVersionInfo() {
        // Works on a copy so the base map is not modified. put replaces any existing "Presenter
        // (Kiosk)" entry, and the value is formatted as version followed by the SCM version in
        // parentheses.
        Map<String, String> result = new HashMap<>(super.getVersionInfo());
        result.put("Presenter (Kiosk)", String.format("%s (%s)", application.getString(AppResources.string.kiosk_presenter_version), application.getString(AppResources.string.kiosk_presenter_scm_version)));
        return result;
    }

    @Override
    public String getTitle() {
        // Fixed to the class literal, so subclasses keep the title "KioskContentPresenter" unless
        // they override this method.
        return KioskContentPresenter.class.getSimpleName();
    }
}
