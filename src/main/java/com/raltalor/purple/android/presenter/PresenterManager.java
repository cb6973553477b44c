package com.raltalor.purple.android.presenter;

import java.util.List;

/**
 * The registry of the app's content presenters (the storytelling reader for issues and for channel articles): it
 * creates them from the app's presenter templates ({@code R.array.app_template_presenters}), hands them to the
 * start-up (which registers their activity callbacks) and to the about screen and the support info (their titles,
 * version info and licence notices), and picks the presenter that opens a content.
 */
public interface PresenterManager {

    /**
     * All presenters of the app, in the order of the templates.
     *
     * @return the presenters
     */
    List<LicensesPresenter> getPresenters();

    /**
     * The presenters whose version info goes into the support info (the same list as {@link #getPresenters()}).
     *
     * @return the presenters
     */
    List<LicensesPresenter> getPresenterVersion();

    /**
     * The presenters whose version info goes into the feedback e-mail (the same list as {@link #getPresenters()}).
     *
     * @return the presenters
     */
    List<LicensesPresenter> getPresenterInfo();

    /**
     * The presenter that opens a content: the one whose title is the key (the {@code EXTRA_CONTENT_PRESENTER} of the
     * content's arguments, e.g. {@code "ChannelContentPresenter"}), else the default presenter.
     *
     * @param key the presenter key, may be null
     * @return the presenter, or null when the app has none
     */
    LicensesPresenter getPresenter(String key);
}
