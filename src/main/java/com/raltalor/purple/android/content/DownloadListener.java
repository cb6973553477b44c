package com.raltalor.purple.android.content;

/**
 * Is told how the download of a {@link ContentPackage} goes, from being queued to success, failure or cancellation.
 */
public interface DownloadListener {

    void onDownloadQueued(ContentPackage contentPackage);

    void onDownloadStarted(ContentPackage contentPackage);

    void onDownloadProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds);

    void onDownloadSuccess(ContentPackage contentPackage);

    void onPostProcessProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds);

    void onDownloadPostProcess(ContentPackage contentPackage);

    void onDownloadFailed(ContentPackage contentPackage, Exception e);

    void onPreDownloadCancelled(ContentPackage contentPackage);

    void onPostDownloadCancelled(ContentPackage contentPackage, int percentage);
}
