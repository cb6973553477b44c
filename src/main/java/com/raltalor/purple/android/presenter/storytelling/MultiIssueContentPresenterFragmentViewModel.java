package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.BaseViewModel;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The view model of a storytelling presenter's screen: finds the contents the activity was opened with in the kiosk
 * (those it doesn't know are left out) and where the selected one is among them.
 */
public final class MultiIssueContentPresenterFragmentViewModel extends BaseViewModel {

    private static final Logger logger = LoggerFactory.getLogger(MultiIssueContentPresenterFragmentViewModel.class);

    private final KioskManager kioskManager;
    private final IssueStorage issueStorage;
    private final List<String> issueIds;
    private final String currentIssueId;
    private final BehaviorSubject<ViewState> viewState = BehaviorSubject.create();

    public MultiIssueContentPresenterFragmentViewModel(KioskManager kioskManager, IssueStorage issueStorage,
            List<String> issueIds, String currentIssueId) {
        this.kioskManager = kioskManager;
        this.issueStorage = issueStorage;
        this.issueIds = issueIds;
        this.currentIssueId = currentIssueId;
    }

    /** The state of the lookup; subscribing the first time starts it. */
    public Observable<ViewState> getViewState() {
        if (!viewState.hasValue()) {
            viewState.onNext(ViewState.LOADING);
            addDisposable(Observable.fromIterable(issueIds)
                    .concatMapMaybe(contentId -> kioskManager.getIssueDetails(IdConverter.toIssueId(contentId)))
                    .toList()
                    .subscribeOn(Schedulers.io())
                    .subscribe(issues -> viewState.onNext(content(issues)), throwable -> {
                        logger.error("Could not find the contents {}: {}", issueIds, throwable.toString());
                        viewState.onNext(new ViewState(null, -1, throwable));
                    }));
        }
        return viewState;
    }

    private ViewState content(final List<Publication> issues) {
        final String current = IdConverter.toIssueId(currentIssueId);
        for (int i = 0; i < issues.size(); i++) {
            if (issues.get(i).getId().equals(current)) {
                return new ViewState(issues, i, null);
            }
        }
        return new ViewState(null, -1, new NoSuchElementException("Content " + currentIssueId + " is not in the kiosk"));
    }

    /** Loading (no issues, no error), the issues with the index of the current one, or the error. */
    public static final class ViewState {
        static final ViewState LOADING = new ViewState(null, -1, null);

        private final List<Publication> issues;
        private final int currentIndex;
        private final Throwable error;

        ViewState(List<Publication> issues, int currentIndex, Throwable error) {
            this.issues = issues != null ? new ArrayList<>(issues) : null;
            this.currentIndex = currentIndex;
            this.error = error;
        }

        public List<Publication> getIssues() {
            return issues;
        }

        public int getCurrentIndex() {
            return currentIndex;
        }

        public Throwable getError() {
            return error;
        }
    }
}
