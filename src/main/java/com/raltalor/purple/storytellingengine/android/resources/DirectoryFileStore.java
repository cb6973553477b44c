/*
 * Serves files from a directory on disk. Every path has its URL scheme stripped and is resolved
 * against the root, and a "__cached__" subfolder is created on demand for cached data.
 */
package com.raltalor.purple.storytellingengine.android.resources;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.util.UrlUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DirectoryFileStore implements FileStore {

	protected final File root;

	public DirectoryFileStore(final String root) {
		// An empty or null root is stored as null. File(null, child) then treats each path exactly
		// as given, so absolute paths still resolve.
		if (!TextUtils.isEmpty(root)) {
			this.root = new File(root);
		} else {
			this.root = null;
		}
	}

	@Override
	public boolean exists(final String path) {
		return resolve(path).exists();
	}

	@Override
	public InputStream openStream(final String path) throws IOException {
		File file = resolve(path);
		// A missing file makes FileInputStream throw FileNotFoundException; the caller owns the
		// returned stream and must close it.
		return new BufferedInputStream(new FileInputStream(file));
	}

	@Override
	public String getAbsolutePath(final String path) throws FileNotFoundException {
		return resolve(path).getAbsolutePath();
	}

	@Override
	public File getCacheFolder() throws IOException {
		File dir = new File(getRoot(), "__cached__");
		// mkdirs returns false when nothing was created. Checking exists first keeps an already
		// present folder from being reported as a failure.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Could not create cache folder");
		}
		return dir;
	}

	private File resolve(final String path) {
		String stripped = UrlUtils.stripScheme(path);
		return new File(getRoot(), stripped);
	}

	protected File getRoot() {
		return root;
	}

}
