package com.raltalor.purple.android.presenter.storytelling.channels;

import android.arch.lifecycle.ViewModelProviders;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.exception.NoConnectionException;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.TocSettings;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.BaseContentLoaderFragment;
import com.raltalor.purple.android.presenter.storytelling.ContentLoaderComponent;
import com.raltalor.purple.android.presenter.storytelling.ContentLoaderViewState;
import com.raltalor.purple.android.presenter.storytelling.GenericViewModelFactory;

import io.reactivex.Observable;

/**
 * The loading screen of a channel article ({@code ChannelContentLoaderFragment} in the fragment factory): a paid
 * article needs its purchase, one not on the device is downloaded first
 * ({@link ChannelArticleContentLoaderFragmentViewModel}); then it opens in the page pager, without a table of
 * contents.
 */
public class ChannelArticleContentLoaderFragment extends BaseContentLoaderFragment {

    public static final Companion companion = new Companion();

    KioskApplication kioskApplication;

    KioskManager kioskManager;

    PresenterScope presenterScope;

    AppTracker appTracker;

    GenericViewModelFactory<ChannelArticleContentLoaderFragmentViewModel> loader;

    private ChannelArticleContentLoaderFragmentViewModel getViewModel() {
        return ViewModelProviders.of(this, loader).get(getContentId(), ChannelArticleContentLoaderFragmentViewModel.class);
    }

    @Override
    protected void inject(final ContentLoaderComponent component) {
        component.inject(this);
    }

    @Override
    protected Observable<ContentLoaderViewState> getViewState() {
        return getViewModel().getViewState();
    }

    @Override
    protected void retry() {
        getViewModel().retry();
    }

    @Override
    protected boolean isTocMenuButtonDisabled() {
        return true;
    }

    @Override
    protected String getErrorMessage(final Throwable throwable) {
        if (throwable instanceof ChannelArticleContentLoaderFragmentViewModel.ArticleNotPurchasedException) {
            return getString(R.string.content_loader_not_purchased);
        }
        if (throwable instanceof NoConnectionException) {
            return getString(R.string.content_loader_offline);
        }
        return super.getErrorMessage(throwable);
    }

    public static final class Companion {

        private Companion() {
        }

        /** The loader of an article of a channel with these TOC settings. */
        public ChannelArticleContentLoaderFragment newInstance(final Publication article, final TocSettings tocSettings) {
            final ChannelArticleContentLoaderFragment fragment = new ChannelArticleContentLoaderFragment();
            fragment.setArguments(createArguments(article, tocSettings));
            return fragment;
        }
    }
}
