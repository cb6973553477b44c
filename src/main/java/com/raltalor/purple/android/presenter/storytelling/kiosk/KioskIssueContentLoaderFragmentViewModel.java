package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.presenter.PresenterScope;
import com.raltalor.purple.android.presenter.storytelling.BaseContentLoaderViewModel;
import com.raltalor.purple.android.presenter.storytelling.ContentLoaderViewState;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view model of the loading screen of a kiosk issue: finds the issue in the kiosk, checks that its content is
 * downloaded, loads the bundle of its files through the issue's content provider and then remembers the content as
 * the one read last. Its {@link #getViewState() view state} goes from Loading to Content (issue and bundle, for
 * the page pager) or Error ({@link ContentLoaderViewState}); the load runs once for the life of the view model and
 * again on {@link #retry()}. (The presenter's tracking service, which the
 * generated factory hands over, is the pager's: the loader tracks nothing itself.)
 */
public final class KioskIssueContentLoaderFragmentViewModel extends BaseContentLoaderViewModel {

    private static final Logger logger = LoggerFactory.getLogger(KioskIssueContentLoaderFragmentViewModel.class);

    private final IssueStorage issueStorage;
    private final FileCache contentProvider;
    private final AppComponent appComponent;
    private final String contentId;
    private final String contentName;
    private final BehaviorSubject<ContentLoaderViewState> viewState = BehaviorSubject.create();

    public KioskIssueContentLoaderFragmentViewModel(KioskManager kioskManager, ContentBundleLoader contentBundleLoader,
            IssueStorage issueStorage, FileCache contentProvider, AppComponent appComponent, PresenterScope trackingService,
            String issueId, String contentId, String contentName) {
        super(kioskManager, contentBundleLoader, issueId);
        this.issueStorage = issueStorage;
        this.contentProvider = contentProvider;
        this.appComponent = appComponent;
        this.contentId = contentId;
        this.contentName = contentName;
    }

    /**
     * The state of the load; subscribing the first time starts it.
     */
    public Observable<ContentLoaderViewState> getViewState() {
        if (!viewState.hasValue()) {
            load();
        }
        return viewState;
    }

    /**
     * Loads the issue again after an error.
     */
    public void retry() {
        load();
    }

    private void load() {
        viewState.onNext(ContentLoaderViewState.Loading.INSTANCE);
        addDisposable(loadIssue$app_purple_release()
                .flatMap(issue -> {
                    if (!issueStorage.isDownloaded(issue)) {
                        return Single.<ContentLoaderViewState>error(new IssueNotDownloadedException(issue.getId()));
                    }
                    return loadContentBundle$app_purple_release(contentProvider)
                            .map(contentBundle -> (ContentLoaderViewState) new ContentLoaderViewState.Content(issue, contentBundle));
                })
                .flatMap(state -> appComponent.setLastContentId(contentId)
                        .onErrorComplete()
                        .toSingleDefault(state))
                .subscribe(viewState::onNext, throwable -> {
                    logger.error("Could not load content {} ({}): {}", contentId, contentName, throwable.toString());
                    viewState.onNext(new ContentLoaderViewState.Error(throwable));
                }));
    }

    /**
     * The kiosk knows the issue, but its content is not (or no longer) on the device.
     */
    public static final class IssueNotDownloadedException extends IllegalStateException {
        public IssueNotDownloadedException(String issueId) {
            super("Issue " + issueId + " is not downloaded");
        }
    }
}
