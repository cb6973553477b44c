package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.PromoContent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The kiosk home's view model: follows the kiosk manager's catalog and syncs and gives the kiosk screens
 * ({@link PurpleKioskFragment}, {@link KioskPublicationIssuesFragment}) what they show: the state of the kiosk (loading,
 * content, no connection or failed without a catalog), the publication spinner's entries with the selected one (kept
 * in the preferences), the issues of the selection (newest first), the promo header and whether a sync is running.
 * Offline with a catalog the catalog stays shown; offline without one the state is {@link KioskState#NO_CONNECTION}.
 * The kiosk manager's listener calls are the scrambled ones its implementation makes: {@code onCancelled} when a sync
 * starts, {@code onCompleted} when it finished, {@code onFinished} when a category must be chosen first,
 * {@code onStarted} when there is no catalog yet.
 */
public class KioskFragmentViewModel extends ViewModel implements KioskManager.Listener {

    private static final Logger LOG = LoggerFactory.getLogger(KioskFragmentViewModel.class);

    /** The preference that keeps the selected spinner entry ({@link ViewState#getId()}). */
    static final String PREF_SELECTED_PUBLICATION = "PURPLE_KIOSK_SELECTED_PUBLICATION";

    /** The state of the kiosk as a whole. */
    public enum KioskState {
        LOADING,
        CONTENT,
        NO_CONNECTION,
        ERROR,
        CATEGORY_NEEDED
    }

    private final KioskManagerImpl kioskManager;
    private final IssueStorage issueStorage;
    private final StoreManager storeManager;
    private final KioskAppConfig appConfig;
    private final PersistentDataService preferences;

    private final MutableLiveData<KioskState> kioskState = new MutableLiveData<>();
    private final MutableLiveData<PublicationsUpdate> publications = new MutableLiveData<>();
    private final MutableLiveData<IssuesUpdate> issues = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    private final MutableLiveData<PromoUpdate> promo = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncFailed = new MutableLiveData<>();

    private Catalog catalog;
    private ViewState selected;

    public KioskFragmentViewModel(KioskManagerImpl kioskManager, IssueStorage issueStorage, StoreManager storeManager,
            KioskAppConfig appConfig, PersistentDataService preferences) {
        this.kioskManager = kioskManager;
        this.issueStorage = issueStorage;
        this.storeManager = storeManager;
        this.appConfig = appConfig;
        this.preferences = preferences;
        this.kioskState.setValue(KioskState.LOADING);
        this.refreshing.setValue(kioskManager.isSyncInProgress());
        kioskManager.addListenerAndNotify(this);
    }

    public LiveData<KioskState> observeKioskState() {
        return kioskState;
    }

    public LiveData<PublicationsUpdate> observePublications() {
        return publications;
    }

    public LiveData<IssuesUpdate> observeIssues() {
        return issues;
    }

    public LiveData<Boolean> observeRefreshing() {
        return refreshing;
    }

    public LiveData<PromoUpdate> observePromo() {
        return promo;
    }

    /** Whether a sync failed for another reason than a missing connection, until the screen showed it. */
    public LiveData<Boolean> observeSyncFailed() {
        return syncFailed;
    }

    /** The screen told the user that the sync failed. */
    public void onSyncFailureShown() {
        syncFailed.setValue(false);
    }

    /** Syncs the kiosk again (pull-to-refresh, retry); offline without a catalog this ends in the no-connection state. */
    public void refresh() {
        kioskManager.refresh();
    }

    /** Shows the issues of a spinner entry and keeps it as the selection. */
    public void selectPublication(ViewState state) {
        if (state == null || state.equals(selected)) {
            return;
        }
        preferences.store(PREF_SELECTED_PUBLICATION, state.getId());
        if (catalog != null) {
            update();
        }
    }

    /** Shows the issues of the publication with this id (a kiosk url or the screen's arguments name it). */
    public void selectPublicationById(String publicationId) {
        preferences.store(PREF_SELECTED_PUBLICATION, publicationId);
        if (catalog != null) {
            update();
        }
    }

    @Override
    public void onIssueUpdated(Catalog result, boolean limited) {
        if (result == null) {
            return;
        }
        catalog = result;
        kioskState.setValue(KioskState.CONTENT);
        update();
    }

    @Override
    public void onError(KioskManager.ErrorType type, Exception e, Catalog result, boolean limited) {
        LOG.debug("kiosk sync failed: {} {}", type, e != null ? e.getMessage() : null);
        refreshing.setValue(false);
        if (type != KioskManager.ErrorType.NO_CONNECTION) {
            syncFailed.setValue(true);
        }
        if (result == null && catalog == null) {
            kioskState.setValue(type == KioskManager.ErrorType.NO_CONNECTION ? KioskState.NO_CONNECTION : KioskState.ERROR);
        }
    }

    @Override
    public void onStarted() {
        // no catalog yet: still loading
        if (catalog == null) {
            kioskState.setValue(KioskState.LOADING);
        }
    }

    @Override
    public void onCancelled() {
        // a sync started
        refreshing.setValue(true);
        if (catalog == null) {
            kioskState.setValue(KioskState.LOADING);
        }
    }

    @Override
    public void onCompleted() {
        // the sync finished
        refreshing.setValue(false);
    }

    @Override
    public void onFinished() {
        // a category must be chosen before the kiosk syncs
        refreshing.setValue(false);
        if (catalog == null) {
            kioskState.setValue(KioskState.CATEGORY_NEEDED);
        }
    }

    @Override
    protected void onCleared() {
        kioskManager.removeListener(this);
        super.onCleared();
    }

    /** The spinner's entries, the selection, its issues and the promo header for the current catalog. */
    private void update() {
        List<Publication2> kioskPublications = new ArrayList<>();
        for (Publication2 publication : catalog.getPublications()) {
            if (!IssueUtils.isChannel(publication)) {
                kioskPublications.add(publication);
            }
        }
        List<ViewState> entries = new ArrayList<>();
        if (appConfig.isAllIssuesTabEnabled()) {
            entries.add(ViewState.LoadingState.INSTANCE);
        }
        if (appConfig.isMyIssuesTabEnabled()) {
            entries.add(ViewState.ContentState.INSTANCE);
        }
        if (appConfig.isPublicationTabsEnabled() || entries.isEmpty()) {
            for (Publication2 publication : kioskPublications) {
                entries.add(new ViewState.IssueState2(publication));
            }
        }
        if (entries.isEmpty()) {
            entries.add(ViewState.LoadingState.INSTANCE);
        }
        String selectedId = preferences.restore(PREF_SELECTED_PUBLICATION, (String) null);
        ViewState selection = null;
        for (ViewState entry : entries) {
            if (entry.getId().equals(selectedId)) {
                selection = entry;
            }
        }
        for (Publication2 publication : kioskPublications) {
            // a publication a link names is shown even when the spinner has no entry for it
            if (selection == null && publication.getId().equals(selectedId)) {
                selection = new ViewState.IssueState2(publication);
            }
        }
        if (selection == null) {
            selection = entries.get(0);
        }
        selected = selection;
        publications.setValue(new PublicationsUpdate(entries, selection));
        issues.setValue(new IssuesUpdate(issuesOf(selection, kioskPublications), selection));
        PromoContent promoContent = catalog.getPromo();
        promo.setValue(new PromoUpdate(promoContent, !(selection instanceof ViewState.ContentState)));
    }

    private List<Issue> issuesOf(ViewState selection, List<Publication2> kioskPublications) {
        List<Issue> result = new ArrayList<>();
        if (selection instanceof ViewState.IssueState2) {
            for (Publication2 publication : kioskPublications) {
                if (publication.getId().equals(selection.getId()) && publication.getCategories() != null) {
                    result.addAll(publication.getCategories());
                }
            }
        } else {
            for (Issue issue : IssueUtils.collectIssues(kioskPublications)) {
                if (selection instanceof ViewState.LoadingState || isOwn(issue)) {
                    result.add(issue);
                }
            }
        }
        Collections.sort(result, IssueComparator.INSTANCE);
        return result;
    }

    /** An issue of "my issues": on the device, or paid and bought. */
    private boolean isOwn(Issue issue) {
        return issueStorage.isDownloaded(issue) || (issue.isPaid() && storeManager.isPurchased(issue));
    }

    /** The publication spinner's entries and the selected one. */
    public static final class PublicationsUpdate {

        private final List<ViewState> publications;
        private final ViewState selected;

        PublicationsUpdate(List<ViewState> publications, ViewState selected) {
            this.publications = publications;
            this.selected = selected;
        }

        public List<ViewState> getPublications() {
            return publications;
        }

        public ViewState getSelected() {
            return selected;
        }
    }

    /** The issues of the selected entry, newest first. */
    public static final class IssuesUpdate {

        private final List<Issue> issues;
        private final ViewState state;

        IssuesUpdate(List<Issue> issues, ViewState state) {
            this.issues = issues;
            this.state = state;
        }

        public List<Issue> getIssues() {
            return issues;
        }

        public ViewState getState() {
            return state;
        }
    }

    /** The catalog's promo content and whether the header shows it ("my issues" shows none). */
    public static final class PromoUpdate {

        private final PromoContent promo;
        private final boolean visible;

        PromoUpdate(PromoContent promo, boolean visible) {
            this.promo = promo;
            this.visible = visible;
        }

        public PromoContent getPromo() {
            return promo;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
