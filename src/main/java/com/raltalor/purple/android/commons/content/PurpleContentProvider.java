package com.raltalor.purple.android.commons.content;

import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.kiosk.IssueStorage;

import java.io.FileNotFoundException;

/**
 * The files of one downloaded issue as the reader reads them: the issue's content folder in the kiosk's issue
 * storage, for a given version or (version -1) the newest downloaded one. The reader's name for {@link FileCache}.
 */
public class PurpleContentProvider extends FileCache {

    public PurpleContentProvider(final IssueStorage issueStorage, final String contentId, final int version) {
        super(issueStorage, contentId, version);
    }

    /**
     * @return the absolute path of a file of the issue; the file need not exist ({@link FileCache} resolves the path
     * without looking)
     */
    @Override
    public String getCachedPath(final String name) {
        try {
            return super.getCachedPath(name);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
