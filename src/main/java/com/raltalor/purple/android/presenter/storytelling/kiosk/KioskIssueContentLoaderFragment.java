package com.raltalor.purple.android.presenter.storytelling.kiosk;

import android.arch.lifecycle.ViewModelProviders;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueCleanupManager;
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
 * The loading screen of a kiosk issue: loads the downloaded issue ({@link KioskIssueContentLoaderFragmentViewModel})
 * and opens it in the page pager; while it is open, the kiosk's automatic deletion of old issues keeps it.
 */
public class KioskIssueContentLoaderFragment extends BaseContentLoaderFragment {

    public static final Companion companion = new Companion();

    KioskManager kioskManager;

    DownloadState issueCleanupManager;

    PresenterScope trackingService;

    GenericViewModelFactory<KioskIssueContentLoaderFragmentViewModel> viewModelFactory;

    private String openedIssueId;

    private KioskIssueContentLoaderFragmentViewModel getViewModel() {
        return ViewModelProviders.of(this, viewModelFactory).get(getContentId(), KioskIssueContentLoaderFragmentViewModel.class);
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
        return false;
    }

    @Override
    protected String getErrorMessage(final Throwable throwable) {
        if (throwable instanceof KioskIssueContentLoaderFragmentViewModel.IssueNotDownloadedException) {
            return getString(R.string.content_loader_not_downloaded);
        }
        return super.getErrorMessage(throwable);
    }

    @Override
    protected void onContentLoaded(final Publication issue) {
        if (issueCleanupManager instanceof IssueCleanupManager) {
            openedIssueId = issue.getId();
            ((IssueCleanupManager) issueCleanupManager).onIssueOpen(openedIssueId);
        }
    }

    @Override
    public void onDestroy() {
        if (openedIssueId != null) {
            ((IssueCleanupManager) issueCleanupManager).onIssueClose(openedIssueId);
            openedIssueId = null;
        }
        super.onDestroy();
    }

    public static final class Companion {

        private Companion() {
        }

        /** The loader of an issue (or its preview) of a publication with these TOC settings. */
        public KioskIssueContentLoaderFragment newInstance(final Publication issue, final TocSettings tocSettings) {
            final KioskIssueContentLoaderFragment fragment = new KioskIssueContentLoaderFragment();
            fragment.setArguments(createArguments(issue, tocSettings));
            return fragment;
        }
    }
}
