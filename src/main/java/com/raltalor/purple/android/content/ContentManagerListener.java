package com.raltalor.purple.android.content;

/**
 * Is told by the content manager how downloads progress and when the state of a package version changes.
 */
public interface ContentManagerListener {

    void onDownloadProgress(ContentPackage contentPackage, int progress, long averageSpeed, long remainingTime);

    void onPostProcessingProgress(ContentPackage contentPackage, int progress, long averageSpeed, long remainingTime);

    /**
     * @param extra additional data for the new state, e.g. the exception of a failed download
     */
    void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
            ContentPackageState newState, Object extra);
}
