package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes what the content manager reports (download and post-processing progress, state changes) to the log;
 * registered when content logging is enabled.
 */
public class LoggingContentManagerListener implements ContentManagerListener {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingContentManagerListener.class);

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progress, long averageSpeed, long remainingTime) {
        LOG.debug("download progress {} v{}: {}% ({} B/s, {} ms left)", contentPackage.getId(), contentPackage.getVersion(),
                progress, averageSpeed, remainingTime);
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long averageSpeed, long remainingTime) {
        LOG.debug("post-processing progress {} v{}: {}%", contentPackage.getId(), contentPackage.getVersion(), progress);
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
            ContentPackageState newState, Object extra) {
        if (extra instanceof Throwable) {
            LOG.warn("package {} v{}: {} -> {}", contentPackage.getId(), contentPackage.getVersion(), oldState, newState,
                    (Throwable) extra);
        } else {
            LOG.debug("package {} v{}: {} -> {}", contentPackage.getId(), contentPackage.getVersion(), oldState, newState);
        }
    }
}
