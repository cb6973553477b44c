package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.commons.exception.NoConnectionException;
import com.raltalor.purple.android.commons.view.webview.ContentBundleLoader;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.presenter.storytelling.BaseContentLoaderViewModel;
import com.raltalor.purple.android.presenter.storytelling.ContentLoaderViewState;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view model of the loading screen of a channel article. An article is read straight from the channel: when
 * its content is not on the device yet, the loader downloads it (which needs a connection) and waits for the
 * download; a paid article opens only with a purchase or subscription that gives access to it. Then it loads the
 * bundle of the article's files. The {@link #getViewState() view state} goes from Loading to Content or Error
 * ({@link ContentLoaderViewState}); the load runs once for the life of the view model and again on
 * {@link #retry()}.
 */
public final class ChannelArticleContentLoaderFragmentViewModel extends BaseContentLoaderViewModel {

    private static final Logger logger = LoggerFactory.getLogger(ChannelArticleContentLoaderFragmentViewModel.class);

    /** How often the loader looks at the state of a download it waits for. */
    private static final long DOWNLOAD_POLL_MILLIS = 100;

    private final IssueStorage issueStorage;
    private final StoreManager storeManager;
    private final FileCache contentProvider;
    private final ConnectivityMonitor connectivityMonitor;
    private final String issueId;
    private final BehaviorSubject<ContentLoaderViewState> viewState = BehaviorSubject.create();

    public ChannelArticleContentLoaderFragmentViewModel(KioskManager kioskManager, ContentBundleLoader contentBundleLoader,
            IssueStorage issueStorage, StoreManager storeManager, FileCache contentProvider,
            ConnectivityMonitor connectivityMonitor, String issueId) {
        super(kioskManager, contentBundleLoader, issueId);
        this.issueStorage = issueStorage;
        this.storeManager = storeManager;
        this.contentProvider = contentProvider;
        this.connectivityMonitor = connectivityMonitor;
        this.issueId = issueId;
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
     * Loads the article again after an error (e.g. once the device is online again).
     */
    public void retry() {
        load();
    }

    private void load() {
        viewState.onNext(ContentLoaderViewState.Loading.INSTANCE);
        addDisposable(loadIssue$app_purple_release()
                .flatMap(article -> {
                    if (article.isPaid() && storeManager.getPurchaseState(article) == null) {
                        return Single.<ContentLoaderViewState>error(new ArticleNotPurchasedException(article.getId()));
                    }
                    return download(article)
                            .andThen(loadContentBundle$app_purple_release(contentProvider))
                            .map(contentBundle -> (ContentLoaderViewState) new ContentLoaderViewState.Content(article, contentBundle));
                })
                .subscribe(viewState::onNext, throwable -> {
                    logger.error("Could not load article {}: {}", issueId, throwable.toString());
                    viewState.onNext(new ContentLoaderViewState.Error(throwable));
                }));
    }

    /**
     * Completes once the article's content is on the device, downloading it first when it is not.
     */
    private Completable download(final Publication article) {
        if (issueStorage.isDownloaded(article)) {
            return Completable.complete();
        }
        if (!connectivityMonitor.isConnected()) {
            return Completable.error(new NoConnectionException("Article " + article.getId() + " needs a connection"));
        }
        // the issue storage starts a download under this name (the Completable downloadIssue removes the content)
        issueStorage.deleteIssue(article);
        return Observable.interval(DOWNLOAD_POLL_MILLIS, TimeUnit.MILLISECONDS, Schedulers.io())
                .map(tick -> issueStorage.getIssueState(article))
                .filter(state -> state == IssueState.CURRENT || state == IssueState.DOWNLOAD_FAILED
                        || state == IssueState.DOWNLOAD_CANCELLED)
                .firstOrError()
                .flatMapCompletable(state -> state == IssueState.CURRENT ? Completable.complete()
                        : Completable.error(new IllegalStateException("Download of article " + article.getId() + " ended " + state)));
    }

    /**
     * The article is paid and nothing the user bought gives access to it.
     */
    public static final class ArticleNotPurchasedException extends IllegalStateException {
        public ArticleNotPurchasedException(String articleId) {
            super("Article " + articleId + " is not purchased");
        }
    }
}
