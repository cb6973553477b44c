package com.raltalor.purple.android.kiosk.purple.search;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;
import com.raltalor.purple.android.kiosk.purple.service.SearchAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Runs one search of {@link KioskSearchFragment}: sends the phrase to the backend's search ({@link SearchAPI}),
 * links the issues found to the catalog and publishes the rows to show: each kiosk issue followed by its matching
 * pages, then the matching channel articles under one {@link ChannelResultHeader}.
 */
public class KioskSearchFragmentViewModel extends ViewModel {

    /**
     * The state of the search, published by {@link #getSearchState()}.
     */
    public abstract static class State {

        /** Nothing searched yet: the fragment calls {@link #start()}. */
        public static final State Initial = new Named("Initial");

        /** The request runs. */
        public static final State Loading = new Named("Loading");

        /** The device is offline: the search can be retried. */
        public static final State Offline = new Named("Offline");

        /** The rows to show (empty when nothing matched). */
        public static final class Results extends State {
            private final List<DisplayableSearchResult> items;

            public Results(List<DisplayableSearchResult> items) {
                this.items = Collections.unmodifiableList(items);
            }

            public List<DisplayableSearchResult> getItems() {
                return items;
            }
        }

        /** The search was refused or failed: it can be retried. */
        public static final class Error extends State {
            private final Throwable error;

            public Error(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return error;
            }
        }

        private static final class Named extends State {
            private final String name;

            Named(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }

    private final String searchPhrase;
    private final String currentIssueId;
    private final ConnectivityMonitor connectivityMonitor;
    private final KioskAppConfig appConfig;
    private final SearchAPI searchApi;
    private final KioskManagerImpl kioskManager;

    private final BehaviorSubject<State> searchState = BehaviorSubject.createDefault(State.Initial);

    private Disposable searchDisposable = Disposables.disposed();

    /**
     * @param searchPhrase   the phrase the user entered
     * @param currentIssueId the issue open in the host, or null; only searched alone when
     *                       {@link KioskAppConfig#isSearchFilterByContext()}
     * @param storeManager   part of the search component's wiring; purchases are checked when a result is opened
     */
    public KioskSearchFragmentViewModel(String searchPhrase, String currentIssueId, ConnectivityMonitor connectivityMonitor,
                                        KioskAppConfig appConfig, SearchAPI searchApi, KioskManagerImpl kioskManager,
                                        StoreManager storeManager) {
        this.searchPhrase = searchPhrase;
        this.currentIssueId = currentIssueId;
        this.connectivityMonitor = connectivityMonitor;
        this.appConfig = appConfig;
        this.searchApi = searchApi;
        this.kioskManager = kioskManager;
    }

    /**
     * @return the states of the search, the current one first; delivered on the main thread
     */
    public Observable<State> getSearchState() {
        return searchState.hide();
    }

    public State getState() {
        return searchState.getValue();
    }

    /**
     * Starts (or retries) the search. An empty phrase is refused without asking the backend.
     */
    public void start() {
        searchDisposable.dispose();
        if (searchPhrase == null || TextUtils.isEmpty(searchPhrase.trim())) {
            searchState.onNext(new State.Error(new IllegalArgumentException("empty search phrase")));
            return;
        }
        if (!connectivityMonitor.isConnected()) {
            searchState.onNext(State.Offline);
            return;
        }
        searchState.onNext(State.Loading);
        final String issueId = appConfig.isSearchFilterByContext() ? currentIssueId : null;
        searchDisposable = searchApi.search(searchPhrase.trim(), issueId)
                .zipWith(kioskManager.loadKiosk(), this::toDisplayableResults)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> searchState.onNext(new State.Results(items)),
                        throwable -> searchState.onNext(new State.Error(throwable)));
    }

    private List<DisplayableSearchResult> toDisplayableResults(List<IssueSearchResult> found, Catalog catalog) {
        final boolean pageResults = appConfig.isSearchPageResultsEnabled();
        final List<DisplayableSearchResult> items = new ArrayList<>();
        final List<DisplayableSearchResult> channelItems = new ArrayList<>();
        for (IssueSearchResult result : found) {
            final Publication publication = IssueUtils.findIssueById(catalog, result.getIssueId());
            if (!(publication instanceof Issue)) {
                // not (or no longer) in this app's catalog
                continue;
            }
            final Issue issue = (Issue) publication;
            result.setSource(issue);
            if (isChannel(issue)) {
                channelItems.addAll(result.getPages());
            } else {
                items.add(result);
                if (pageResults) {
                    items.addAll(result.getPages());
                }
            }
        }
        if (!channelItems.isEmpty()) {
            items.add(new ChannelResultHeader());
            items.addAll(channelItems);
        }
        return items;
    }

    private static boolean isChannel(Issue issue) {
        return issue.getEdition() != null && issue.getEdition().hasProperty("channel", "true");
    }

    @Override
    protected void onCleared() {
        searchDisposable.dispose();
        super.onCleared();
    }
}
