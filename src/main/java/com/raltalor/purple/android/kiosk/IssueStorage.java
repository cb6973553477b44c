/*
 * Contract for storing issue content: storage paths and whether they are available, per-id
 * versions and files, content packages with their listeners, and the download, install, cancel and
 * delete steps of an issue. Each issue's IssueState and progress can be queried.
 * IssueStateListener objects are registered here to follow state changes by id.
 */
package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import java.io.File;
import java.util.List;

public interface IssueStorage {
    void moveIssue(StoragePath source, Publication publication);

    StoragePath getRootStoragePath();

    StoragePath getDefaultStoragePath();

    List<StoragePath> getStoragePaths();

    StoragePath getStoragePath(String id);

    boolean isStorageAvailable(StoragePath storagePath);

    int getVersion(String id);

    void setVersion(String id, int version);

    void addListener(ContentManagerListener listener);

    void removeListener(ContentManagerListener listener);

    void addContent(ContentPackage contentPackage);

    List<ContentPackage> getContents(StoragePath storagePath);

    void updateState(Catalog catalog, boolean overwriteExisting);

    /**
     * Unlike the other steps, downloading returns a Completable, so the caller learns of a
     * finished or failed download by subscribing to it.
     */
    io.reactivex.Completable downloadIssue(Publication issue);

    void cancelIssue(Publication issue);

    boolean isDownloaded(Publication publication);

    IssueState getIssueState(Publication publication);

    void deleteIssue(Publication issue);

    void installIssue(Publication issue, File downloadFile);

    File getIssueFile(Publication issue);

    int getProgress(Publication issue);

    File getFile(String path, int version);

    void addIssueStateListener(IssueStateListener listener);

    void removeIssueStateListener(IssueStateListener listener);
}
