/*
 * Adapts a ContentProvider to the storytelling engine's FileStore interface, so the engine reads
 * content files through it. Each method forwards to the provider. Only openStream first passes the
 * path through UriUtils.stripScheme; exists and getAbsolutePath hand the path over unchanged, and
 * getCacheFolder takes no path.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StorytellingContentAccess implements FileStore {

    private final ContentProvider contentProvider;

    public StorytellingContentAccess(final ContentProvider contentProvider) {
        this.contentProvider = contentProvider;
    }

    @Override
    public boolean exists(final String path) {
        return contentProvider.isCached(path);
    }

    @Override
    public InputStream openStream(final String path) throws IOException {
        final String strippedPath = UriUtils.stripScheme(path);
        return contentProvider.openStream(strippedPath);
    }

    @Override
    public String getAbsolutePath(final String path) throws FileNotFoundException {
        return contentProvider.getCachedPath(path);
    }

    @Override
    public File getCacheFolder() throws IOException {
        return contentProvider.getCacheDir();
    }
}
