package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.content.res.Resources;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterFragment;

import de.psdev.licensesdialog.model.Notice;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class StorytellingContentPresenter extends LicensesPresenter implements HasFragmentComponent {

    private static final Logger log = LoggerFactory.getLogger(StorytellingContentPresenter.class);

    private Collection<Notice> licenses;

    private PresenterComponent engine;

    protected StorytellingContentPresenter(final Application application) {
        super(application);
    }

    @Override
    public void start() {
        initEngine();
    }

    protected void initEngine() {
        engine = StorytellingPresenterComponent.create().application(application).presenterMode(getPresenterMode()).build();
        engine.inject(this);
    }

    @Override
    public Map<String, String> getVersionInfo() {
        final Map<String, String> versionPairs = new HashMap<>(2);
        versionPairs.put("Engine (Storytelling)",
                String.format("%s (%s)", application.getString(AppResources.StringResources.storytelling_version),
                        application.getString(AppResources.StringResources.storytelling_scm_version)));
        return versionPairs;
    }

    @Override
    public Collection<Notice> getNotices() {
        if (licenses == null) {
            final Resources resources = application.getResources();
            licenses = Lists.newArrayList(
                    Iterables.concat(
                            loadNotices(resources, AppResources.ConfigIds.licenses_presenter_base),
                            loadNotices(resources, AppResources.ConfigIds.licenses_storytelling_engine),
                            loadNotices(resources, AppResources.ConfigIds.licenses_app_purple)
                    )
            );
        }
        return Collections.unmodifiableCollection(licenses);
    }

    @Override
    public Class<? extends PresenterFragment> getPresenterClass() {
        return MultiIssueContentPresenterFragment.class;
    }

    @Override
    public PresenterComponent getComponent() {
        return engine;
    }

    protected abstract PresenterMode getPresenterMode();
}
