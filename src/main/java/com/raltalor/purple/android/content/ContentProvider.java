package com.raltalor.purple.android.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives access to the files of one downloaded content package (an issue folder), by their paths relative to it.
 */
public interface ContentProvider {

    boolean isCached(String name);

    /**
     * @throws IOException if there is no such file or it can't be read
     */
    InputStream openStream(String name) throws IOException;

    /**
     * @return the absolute path of a file of the package
     */
    String getCachedPath(String name) throws FileNotFoundException;

    /**
     * @return the relative paths of the files (in all subfolders) that the filter accepts
     */
    String[] listCached(FilenameFilter filter);

    /**
     * @return a folder for files derived from the package's files
     */
    File getCacheDir();
}
