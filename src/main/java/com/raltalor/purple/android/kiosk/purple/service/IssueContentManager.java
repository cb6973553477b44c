/*
 * Adapts a ContentManager to the kiosk's issue model. Catalog publications are turned into content
 * packages (chapters sorted by version, then assets, each with a resolved URI), and the content
 * manager is asked to download, cancel, delete or install them. The constructor registers the
 * instance as a ContentManagerListener, so package events come back through onDownloadProgress and
 * onContentPackageStateChanged. There they are mapped to IssueState values in the shared
 * issueStates map and forwarded to the registered content listeners. State changes reach
 * IssueStateListeners later on the Android main thread. A completed download is classified as
 * current or outdated against the catalog stored by the last updateState call.
 */
package com.raltalor.purple.android.kiosk.purple.service;

import android.net.Uri;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.task.BaseTask;
import com.raltalor.purple.android.content.ContentFile;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.LoggingContentManagerListener;
import com.raltalor.purple.android.kiosk.purple.UriResolver;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Asset;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Download;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueContentManager implements ContentManagerListener, IssueStorage {

    private static final Logger logger = LoggerFactory.getLogger(IssueContentManager.class);
    private final ContentManager contentManager;
    private final UriResolver uriProvider;
    private final SettingsManager preferences;
    /**
     * Copy-on-write, so the forwarding loops below can iterate while listeners are added or
     * removed from other threads.
     */
    private final Set<ContentManagerListener> listeners = new CopyOnWriteArraySet<ContentManagerListener>();
    /**
     * Catalog from the last updateState call; it stays null until that first call and is read when
     * a download completes.
     */
    private Catalog currentIssueList;
    private final Set<IssueStateListener> stateListeners = new CopyOnWriteArraySet<IssueStateListener>();
    /**
     * Last mapped IssueState per issue URL, written only through setIssueState and pruned by
     * updateState; 100 is just the initial capacity.
     */
    private Map<String, IssueState> issueStates = new ConcurrentHashMap<String, IssueState>(100);
    /**
     * Last reported percentage per package id, written by onDownloadProgress and read by
     * getProgress; entries are never removed in this class.
     */
    private final Map<String, Integer> downloadProgress = new ConcurrentHashMap<String, Integer>();

    public IssueContentManager(ContentManager contentManager, KioskAppConfig settings, UriResolver uriProvider, SettingsManager preferences) {
        this.contentManager = contentManager;
        this.uriProvider = uriProvider;
        this.preferences = preferences;

        if (settings.isDebugBuild()) {
            this.contentManager.addListener(new LoggingContentManagerListener());
        }
        // Registering itself routes every progress and state event of the content manager through
        // the callbacks below.
        this.contentManager.addListener(this);
    }

    @Override
    public void deleteIssue(Publication issue) {
        if (issue == null) {
            logger.warn("Ignoring issue download request for null issue");
            return;
        }
        // Queued, downloading, post-processing and current issues fall through to default and
        // nothing is started; the listed states all end in moveIssue.
        IssueState state = getIssueState(issue);
        switch (state) {
            case UNAVAILABLE:
                moveIssue(getDefaultStoragePath(), issue);
                break;
            case DOWNLOAD_CANCELLED:
            case DOWNLOAD_FAILED:
            case OUTDATED:
                // reuse the storage path of a previous download if there is one
                StoragePath oldStoragePath = contentManager.getPackageStoragePath(issue.getUrl())
                        .filter((io.reactivex.functions.Predicate<Optional<StoragePath>>) Optional::isPresent)
                        .map((Function<Optional<StoragePath>, StoragePath>) Optional::get).blockingGet();
                if (oldStoragePath != null) {
                    moveIssue(oldStoragePath, issue);
                    break;
                }
                logger.warn("No storage path for previous download of {}, using default", issue);
                StoragePath storagePath = getDefaultStoragePath();
                moveIssue(storagePath, issue);
                break;
            default:
                break;
        }
    }

    @Override
    public void moveIssue(StoragePath storagePath, Publication issue) {
        // Refuses a second request for the same URL and version while one is queued, running or
        // post-processing; every other state, including complete, goes on to download again.
        ContentPackageState packageState = contentManager.getPackageState(issue.getUrl(), issue.getVersion());
        if (EnumSet.of(ContentPackageState.DOWNLOAD_QUEUED, ContentPackageState.DOWNLOAD_IN_PROGRESS,
                ContentPackageState.DOWNLOAD_POST_PROCESSING).contains(packageState)) {
            logger.warn("Ignoring issue download request for issue {} v: {} which is already downloading (state: {})",
                    issue.getUrl(), issue.getVersion(), packageState);
            return;
        }
        // The package is rebuilt from the publication each time, so the current chapter list and
        // resolved URIs are used.
        ContentPackage issuePackage = createContentPackage(issue);
        contentManager.download(storagePath, issuePackage);
    }

    @Override
    public void cancelIssue(Publication issue) {
        if (issue == null) {
            logger.warn("Ignoring cancel issue download request for null issue");
            return;
        }

        // Cancels only the given URL and version; other versions of the issue are left alone.
        contentManager.cancelDownload(issue.getUrl(), issue.getVersion());
    }

    @Override
    public io.reactivex.Completable downloadIssue(final Publication issue) {
        if (issue == null) {
            return io.reactivex.Completable.complete();
        }
        // Nothing is deleted until the Completable is subscribed; the work then runs on the io
        // scheduler, and a null issue completes at once.
        return io.reactivex.Completable.fromAction(() -> removeIssueContent(issue)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private void removeIssueContent(Publication issue) throws Exception {
        // Waiting for the deletion first means UNAVAILABLE is only recorded after it succeeded; a
        // deletion error is rethrown here, so the Completable fails and the state stays as it was.
        contentManager.deletePackage(issue.getUrl()).blockingAwait();
        setIssueState(issue.getUrl(), IssueState.UNAVAILABLE);
    }

    @Override
    public boolean isDownloaded(Publication issue) {
        if (issue == null) {
            return false;
        }
        String issueId = issue.getUrl();
        // Only the publication's own version counts, so an issue with just an older completed
        // version reports false.
        return contentManager.getPackageState(issueId, issue.getVersion()) == ContentPackageState.DOWNLOAD_COMPLETE;
    }

    @Override
    public void addListener(ContentManagerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ContentManagerListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void addIssueStateListener(IssueStateListener listener) {
        if (listener != null) {
            stateListeners.add(listener);
        }
    }

    @Override
    public void removeIssueStateListener(IssueStateListener listener) {
        if (listener != null) {
            stateListeners.remove(listener);
        }
    }

    @Override
    public IssueState getIssueState(Publication issue) {
        if (issue == null) {
            logger.warn("getIssueState for NULL issue");
            return IssueState.UNAVAILABLE;
        }

        String id = issue.getUrl();
        ContentPackageState packageState = contentManager.getPackageState(id, issue.getVersion());
        switch (packageState) {
            case DOWNLOAD_QUEUED:
                return IssueState.DOWNLOAD_QUEUED;
            case DOWNLOAD_IN_PROGRESS:
                return IssueState.DOWNLOADING;
            case DOWNLOAD_POST_PROCESSING:
                return IssueState.POST_PROCESSING;
            case DOWNLOAD_COMPLETE:
                return IssueState.CURRENT;
            case DOWNLOAD_FAILED:
                return IssueState.DOWNLOAD_FAILED;
            case DOWNLOAD_CANCELLED:
                return IssueState.DOWNLOAD_CANCELLED;
            case INCOMPLETE:
                // An incomplete package is shown to users the same way as a cancelled one.
                return IssueState.DOWNLOAD_CANCELLED;
            default:
                // Any other package state means this version is not stored; if another version is
                // complete the issue is OUTDATED, e.g. catalog version 5 missing but version 4
                // complete gives OUTDATED, otherwise UNAVAILABLE.
                if (contentManager.getVersionsWithState(id,
                        new ContentPackageState[]{ContentPackageState.DOWNLOAD_COMPLETE}).isEmpty()) {
                    return IssueState.UNAVAILABLE;
                }
                return IssueState.OUTDATED;
        }
    }

    public int getVersion(Publication issue) {
        return getVersion(issue.getUrl());
    }

    @Override
    public int getVersion(String issueId) {
        // Keeps only versions whose state is DOWNLOAD_COMPLETE and returns the highest, e.g.
        // stored versions 1, 3 and 4 with 3 and 4 complete give 4; with none complete the result
        // is -1.
        List<Integer> versions = io.reactivex.Observable.fromIterable(contentManager.getVersions(issueId))
                .filter(version -> isVersionDownloaded(issueId, version))
                .toList().blockingGet();
        if (!versions.isEmpty()) {
            return Collections.max(versions);
        } else {
            return -1;
        }
    }

    private boolean isVersionDownloaded(String id, Integer version) throws Exception {
        return contentManager.getPackageState(id, version) == ContentPackageState.DOWNLOAD_COMPLETE;
    }

    /**
     * @return the download progress of an issue in percent, as last reported (0 before the first report)
     */
    @Override
    public int getProgress(Publication issue) {
        // A null issue or one with no progress report yet both give 0.
        final Integer progress = issue == null ? null : downloadProgress.get(issue.getUrl());
        return progress != null ? progress : 0;
    }

    @Override
    public File getIssueFile(Publication issue) {
        // Returns the directory for the publication's own version whether or not that version has
        // been downloaded.
        return getFile(issue.getUrl(), issue.getVersion());
    }

    @Override
    public File getFile(String issueId, int version) {
        return contentManager.getContentDirectory(issueId, version);
    }

    @Override
    public void installIssue(Publication issue, File file) {
        // Local content always goes to the default storage path; the call blocks until the content
        // manager answers, and a false result is only logged.
        StoragePath destination = getDefaultStoragePath();
        ContentPackage content = createContentPackage(issue);
        Boolean result = contentManager.addLocalContent(destination, content, file).blockingGet();
        if (!result) {
            logger.warn("Adding local issue content failed");
        }
    }

    @Override
    public void updateState(Catalog catalog, boolean animated) {
        // Snapshot of the ids known before this pass, so ids first added while the catalog is
        // walked are never pruned below.
        Set<String> oldIssues = new HashSet<String>(issueStates.keySet());
        Set<String> currentIssues = new HashSet<String>(oldIssues.size());

        // Promo, issues and previews all go through updateIssue, which skips null entries.
        updateIssue(catalog.getPromo());
        for (Publication2 entry : catalog.getPublications()) {
            for (Issue issue : entry.getCategories()) {
                if (issue == null) {
                    continue;
                }
                currentIssues.add(issue.getUrl());
                // Preview ids are recorded too, so their states survive the pruning step.
                if (issue.getPreviewIssue() != null) {
                    currentIssues.add(issue.getPreviewIssue().getUrl());
                }

                updateIssue(issue);
                updateIssue(issue.getPreviewIssue());
            }
        }
        // drop the states of issues no longer in the catalog
        oldIssues.removeAll(currentIssues);
        for (String finishedIssue : oldIssues) {
            issueStates.remove(finishedIssue);
        }

        // Stored after the states are refreshed; onContentPackageStateChanged looks completed
        // packages up in it.
        currentIssueList = catalog;
    }

    @Override
    public void addContent(ContentPackage issueContent) {
        contentManager.cancelDownload(issueContent.getId(), issueContent.getVersion());
    }

    @Override
    public void setVersion(String issueId, int version) {
        contentManager.cancelDownload(issueId, version);
    }

    @Override
    public List<StoragePath> getStoragePaths() {
        return contentManager.getStoragePaths().toList().blockingGet();
    }

    @Override
    public StoragePath getStoragePath(String title) {
        // Yields null when no storage path matches the title.
        return contentManager.getStoragePath(title)
            .filter((io.reactivex.functions.Predicate<Optional<StoragePath>>) Optional::isPresent)
            .map((Function<Optional<StoragePath>, StoragePath>) Optional::get).blockingGet();
    }

    @Override
    public boolean isStorageAvailable(StoragePath storagePath) {
        return contentManager.isStoragePathAvailable(storagePath).blockingGet();
    }

    @Override
    public StoragePath getDefaultStoragePath() {
        // With no saved preference the lookup gets null, and the fallback below is used.
        String defaultStoragePath = preferences.getStringSetting(AppResources.StringResources.pref_settings_default_storage, null);
        StoragePath path = contentManager.getStoragePath(defaultStoragePath)
                .filter((io.reactivex.functions.Predicate<Optional<StoragePath>>) Optional::isPresent)
                .map((Function<Optional<StoragePath>, StoragePath>) Optional::get).blockingGet();
        if (path == null || !contentManager.isStoragePathAvailable(path).blockingGet()) {
            // The first available path replaces a missing or unavailable preferred one;
            // blockingFirst throws NoSuchElementException when no path is available at all.
            path = contentManager.getAvailableStoragePaths().blockingFirst();
        }
        return path;
    }

    @Override
    public StoragePath getRootStoragePath() {
        return contentManager.getPrimaryStoragePath().blockingGet();
    }

    @Override
    public List<ContentPackage> getContents(StoragePath path) {
        return contentManager.getContentPackages(path);
    }

    @Override
    public void onDownloadProgress(ContentPackage issueContent, int progressPercent, long bytesDownloaded, long bytesTotal) {
        // Recorded before forwarding, so a listener that calls getProgress from its callback
        // already sees the new value.
        downloadProgress.put(issueContent.getId(), progressPercent);
        for (ContentManagerListener listener : listeners) {
            listener.onDownloadProgress(issueContent, progressPercent, bytesDownloaded, bytesTotal);
        }
    }

    @Override
    public void onPostProcessingProgress(ContentPackage content, int progressPercent, long bytesProcessed, long bytesTotal) {
        // Post-processing progress is only forwarded, so getProgress keeps returning the last
        // download percentage meanwhile.
        for (ContentManagerListener listener : listeners) {
            listener.onPostProcessingProgress(content, progressPercent, bytesProcessed, bytesTotal);
        }
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage issueContent, ContentPackageState oldState,
                                             ContentPackageState newState, final Object updater) {
        // createContentPackage uses the issue URL as package id, so this id matches the keys in
        // issueStates.
        final String issueId = issueContent.getId();
        switch (newState) {
            case DOWNLOAD_QUEUED:
                setIssueState(issueId, IssueState.DOWNLOAD_QUEUED);
                break;
            case DOWNLOAD_IN_PROGRESS:
                setIssueState(issueId, IssueState.DOWNLOADING);
                break;
            case DOWNLOAD_POST_PROCESSING:
                setIssueState(issueId, IssueState.POST_PROCESSING);
                break;
            case DOWNLOAD_COMPLETE:
                // A completed package becomes CURRENT when its version equals the catalog's
                // version and OUTDATED otherwise, e.g. catalog version 7 and completed version 6
                // give OUTDATED; if the issue is not found, no state is recorded.
                Publication currentIssue = IssueUtils.findPublication(currentIssueList,
                        IdConverter.fromPackageId(issueId));
                if (currentIssue != null) {
                    if (currentIssue.getVersion() == issueContent.getVersion()) {
                        setIssueState(issueId, IssueState.CURRENT);
                    } else {
                        setIssueState(issueId, IssueState.OUTDATED);
                    }
                }
                // Every other stored version of this id is removed in the background, whether or
                // not the issue was found in the catalog.
                new RemoveOldVersionsTask(contentManager, issueContent).execute();
                break;
            case DOWNLOAD_FAILED:
                setIssueState(issueId, IssueState.DOWNLOAD_FAILED);
                break;
            case DOWNLOAD_CANCELLED:
                setIssueState(issueId, IssueState.DOWNLOAD_CANCELLED);
                break;
            case INCOMPLETE:
                setIssueState(issueId, IssueState.DOWNLOAD_CANCELLED);
                break;
            case UNAVAILABLE:
                setIssueState(issueId, IssueState.UNAVAILABLE);
                break;
            default:
                // nothing to do
        }
        // Content listeners are called on this callback thread right away, while the matching
        // IssueStateListener calls are only posted to the main thread by setIssueState.
        for (ContentManagerListener listener : listeners) {
            listener.onContentPackageStateChanged(issueContent, oldState, newState, updater);
        }
    }

    private void updateIssue(Publication publication) {
        if (publication == null) {
            return;
        }

        String id = publication.getUrl();
        int version = publication.getVersion();
        // The state is refreshed first so the pruning in updateState keeps this id.
        refreshIssueState(id, version);

        // Remove issue content without chapters
        if (contentManager.getPackageStoragePath(publication.getUrl()).blockingGet().isPresent() && publication.isComingSoon()
                && publication.getChapters().isEmpty()) {
            logger.debug("Deleting coming-soon issue without content: {}", publication);
            contentManager.deletePackage(id).subscribe();
            setIssueState(id, IssueState.UNAVAILABLE);
            return;
        }

        // Otherwise leftovers of other versions that did not finish are cleaned up.
        removeOtherVersions(id, version);
    }

    private void refreshIssueState(String id, int version) {
        // Same mapping as getIssueState, except that a complete package is always CURRENT without
        // a catalog check.
        ContentPackageState packageState = contentManager.getPackageState(id, version);
        switch (packageState) {
            case DOWNLOAD_QUEUED:
                setIssueState(id, IssueState.DOWNLOAD_QUEUED);
                break;
            case DOWNLOAD_IN_PROGRESS:
                setIssueState(id, IssueState.DOWNLOADING);
                break;
            case DOWNLOAD_POST_PROCESSING:
                setIssueState(id, IssueState.POST_PROCESSING);
                break;
            case DOWNLOAD_COMPLETE:
                setIssueState(id, IssueState.CURRENT);
                break;
            case DOWNLOAD_FAILED:
                setIssueState(id, IssueState.DOWNLOAD_FAILED);
                break;
            case DOWNLOAD_CANCELLED:
                setIssueState(id, IssueState.DOWNLOAD_CANCELLED);
                break;
            case INCOMPLETE:
                setIssueState(id, IssueState.DOWNLOAD_CANCELLED);
                break;
            case UNAVAILABLE:
                // Unlike getIssueState, any stored version counts here, whatever its state, to
                // make the issue OUTDATED rather than UNAVAILABLE.
                Set<Integer> versions = contentManager.getVersions(id);
                if (versions.isEmpty()) {
                    setIssueState(id, IssueState.UNAVAILABLE);
                } else {
                    setIssueState(id, IssueState.OUTDATED);
                }
                break;
            default:
                // nothing to do
        }
    }

    private void removeOtherVersions(String id, int version) {
        Set<Integer> versions = contentManager.getVersions(id);
        if (!versions.isEmpty()) {
            for (Integer versionExisting : versions) {
                // The Integer is unboxed, so versions are compared by value.
                if (versionExisting != version) {
                    ContentPackageState oldPackageState = contentManager.getPackageState(id, versionExisting);
                    // Only incomplete, failed or cancelled versions are deleted, without waiting;
                    // older completed versions stay until RemoveOldVersionsTask runs after a newer
                    // download completes.
                    if (oldPackageState == ContentPackageState.INCOMPLETE
                            || oldPackageState == ContentPackageState.DOWNLOAD_FAILED
                            || oldPackageState == ContentPackageState.DOWNLOAD_CANCELLED) {
                        contentManager.deleteVersion(id, versionExisting).subscribe();
                    }
                }
            }
        }
    }

    private void setIssueState(final String id, final IssueState newIssueState) {
        IssueState oldIssueState = issueStates.get(id);
        // The new state is always stored, but listeners only hear of a change from a known state,
        // e.g. nothing to CURRENT is silent while CURRENT to OUTDATED notifies.
        issueStates.put(id, newIssueState);
        if (oldIssueState != null && oldIssueState != newIssueState) {
            // The listener set is copied on the calling thread, so listeners added or removed
            // before the posted task runs do not affect this notification.
            final Set<IssueStateListener> threadsafeListeners = new HashSet<IssueStateListener>(stateListeners);
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(
                    new Runnable() {

                        @Override
                        public void run() {
                            notifyStateListeners(threadsafeListeners, id, newIssueState);
                        }
                    });
        }
    }

    private static void notifyStateListeners(Set<IssueStateListener> listeners, String id, IssueState newState) {
        for (IssueStateListener listener : listeners) {
            listener.onIssueStateChanged(id, newState);
        }
    }

    private ContentPackage createContentPackage(Publication issue) {
        String id = issue.getUrl();
        // The package id is the issue URL, and its version is the publication's version; the
        // version is what the download guards and state lookups key on.
        ContentPackage.Builder builder = ContentPackage.builder().id(id)
                .name(issue.getDisplayName()).version(issue.getVersion())
                .properties(IssueUtils.getPackageProperties(issue));
        List<Chapter> chapters = issue.getChapters();
        // copy chapters list to sort
        List<Chapter> tempChapters = new ArrayList<Chapter>(chapters);
        Collections.sort(tempChapters, new Comparator<Chapter>() {
            @Override
            public int compare(Chapter lhs, Chapter rhs) {
                return IssueContentManager.compareVersions(lhs, rhs);
            }
        });
        List<Asset> assets = issue.getAssets();
        List<Download> allDownloads = new ArrayList<Download>();
        // chapters and assets are added to one list so they can be processed by
        // the same mechanism
        allDownloads.addAll(tempChapters);
        // Assets keep their catalog order and follow all chapters, so the file list starts with
        // the newest chapter.
        allDownloads.addAll(assets);
        for (Download download : allDownloads) {
            Uri uri = getContentUri(issue, download);
            // Each chapter or asset becomes one ContentFile keyed by its download id, with its
            // resolved URL and declared content length.
            builder.addFile(ContentFile.builder().id(download.getId())
                    .url(uri.toString())
                    .size(download.getContentLength()).build());
        }
        return builder.build();
    }

    // orders chapters by descending version
    private static int compareVersions(Chapter lhs, Chapter rhs) {
        int lhsVersion = lhs.getVersion();
        int rhsVersion = rhs.getVersion();
        // For versions 2 and 5 this returns 1, so the chapter with version 5 is sorted before the
        // one with version 2; equal versions keep their relative order because Collections.sort is
        // stable.
        if (lhsVersion < rhsVersion) {
            return 1;
        } else if (lhsVersion == rhsVersion) {
            return 0;
        } else {
            return -1;
        }
    }

    private Uri getContentUri(Publication issue, Download download) {
        return uriProvider.resolve(issue, download);
    }

    /**
     * Background task started when a download completes; it removes every stored version of the
     * package except the completed one.
     */
    private static class RemoveOldVersionsTask extends BaseTask<Void, Void> {

        private final ContentManager contentManager;
        private final ContentPackage content;

        RemoveOldVersionsTask(ContentManager contentManager, ContentPackage content) {
            this.contentManager = contentManager;
            this.content = content;
        }

        @Override
        public Void call() throws Exception {
            String id = content.getId();
            Set<Integer> versions = contentManager.getVersions(id);
            int currentVersion = content.getVersion();
            if (!com.google.common.collect.Iterables.isEmpty(versions)) {
                // Removing the completed version from the set is what keeps it; autoboxing makes
                // this a removal by value.
                versions.remove(currentVersion);
                for (Integer version : versions) {
                    // Each removal is awaited before the next one starts, so versions are removed
                    // one after another on the task's thread.
                    contentManager.removeVersion(id, version, true).blockingAwait();
                }
            }
            return null;
        }
    }
}
