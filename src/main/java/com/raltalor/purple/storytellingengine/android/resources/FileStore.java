/*
 * Abstracts where story resources live: callers check, open and locate files by path and obtain a
 * cache folder.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface FileStore {

	boolean exists(String path);
	
	InputStream openStream(String path) throws IOException;

	File getCacheFolder() throws IOException;

	String getAbsolutePath(String path) throws FileNotFoundException;
}
