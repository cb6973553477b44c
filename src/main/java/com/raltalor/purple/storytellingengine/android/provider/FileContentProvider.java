package com.raltalor.purple.storytellingengine.android.provider;

import com.raltalor.purple.storytellingengine.android.resources.DirectoryFileStore;

import java.io.File;

/**
 * The engine's content from a folder that the subclass resolves each time it is asked ({@link #getBasePath()}), for
 * content whose folder changes while the engine runs (a downloaded package's current version). Paths are resolved as
 * in {@link DirectoryFileStore}.
 */
public abstract class FileContentProvider extends DirectoryFileStore {

    public FileContentProvider(final String root) {
        super(root);
    }

    /**
     * @return the folder the content's paths are relative to
     */
    protected abstract File getBasePath();

    @Override
    protected File getRoot() {
        return getBasePath();
    }
}
