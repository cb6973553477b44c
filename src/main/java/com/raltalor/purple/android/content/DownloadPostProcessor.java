package com.raltalor.purple.android.content;

import java.io.File;

/**
 * Invoked with a downloaded content package and its folder; may be used in order to do some
 * additional actions with the downloaded contents.
 */
public interface DownloadPostProcessor {

    /**
     * A failure is signalled by throwing DownloadException, which callers must handle.
     */
    void postProcess(ContentPackage contentPackage, File contentPackageFolder, DownloadListener downloadListener) throws DownloadException;
}
