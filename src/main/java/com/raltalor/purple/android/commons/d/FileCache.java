/*
 * Serves named files from a folder held by the issue storage, as a content provider. Each
 * operation URL-decodes the name and resolves it against currentFolder. currentFolder asks the
 * storage for the folder on every call, so a later setFolderIndex or a new storage version takes
 * effect at once. A folder index of -1 uses the version the storage reports for the folder name;
 * any other value picks that version directly.
 */
package com.raltalor.purple.android.commons.d;

import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.IssueStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileCache implements ContentProvider {

	private static final Logger LOG = LoggerFactory.getLogger(FileCache.class);
	private final IssueStorage storage;
	private final String folderName;
	/**
	 * Not final because setFolderIndex can change it; -1 selects the storage's reported version.
	 */
	private int folderIndex;
	
	public FileCache(IssueStorage storage, String folderName, int folderIndex) {
		this.storage = storage;
		this.folderName = folderName;
		this.folderIndex = folderIndex;
	}
	
	@Override
	public boolean isCached(String name) {
		return resolveFile(name).exists();
	}
	
	@Override
	public InputStream openStream(final String name) throws IOException {
		// FileInputStream throws FileNotFoundException when the resolved file is missing, so
		// callers can check isCached first.
		return new BufferedInputStream(new FileInputStream(resolveFile(name)));
	}
	
	@Override
	public String getCachedPath(String name) throws FileNotFoundException {
		// Only builds the path; it does not check that the file exists.
		return resolveFile(name).getAbsolutePath();
	}
	
	@Override
	public String[] listCached(FilenameFilter filter) {
		final String[] names;
		
		IOFileFilter fileFilter = FileFilterUtils.asFileFilter(filter);
		// The third filter accepts every subdirectory, so files at any depth are listed.
		Collection<File> files = FileUtils.listFiles(
			currentFolder(),
			fileFilter,
			TrueFileFilter.INSTANCE
		);
		
		List<String> relativeFileNames = new ArrayList<>(files.size());
		URI folderUri = currentFolder().toURI();
		for(File file : files) {
			// Relativizing against the folder URI strips the folder prefix, e.g. folder/sub/a.png
			// becomes sub/a.png, always with forward slashes.
			String relativeFileName = folderUri.relativize(file.toURI()).getPath();
			relativeFileNames.add(relativeFileName);
		}
		String[] fileNames = relativeFileNames.toArray(new String[relativeFileNames.size()]);
		
		names = fileNames;
		return names;
	}
	
	@Override
	public File getCacheDir() {
		String cachedPath = "__cached__";
		File cacheDir = new File(currentFolder(), cachedPath);
		// Creates the folder and any missing parents, and does nothing if it already exists.
		cacheDir.mkdirs();
		return cacheDir;
	}
	
	public File getFolder() {
		return currentFolder();
	}
	
	public void setFolderIndex(final Integer folderIndex) {
		this.folderIndex = folderIndex;
	}
	
	/**
	 * Constructs the correct file in the issue cache dependant on the content provider name.
	 *
	 * @param name name of the file in the content provider
	 * @return resolved file inside the issue cache
	 */
	private File resolveFile(final String name) {
		final String fileName = decodeName(name);
		return new File(currentFolder(), fileName);
	}
	
	private File currentFolder() {
		// With -1 the version is chosen by the storage at call time.
		if (folderIndex == -1) {
			int version = storage.getVersion(folderName);
			return storage.getFile(folderName, version);
		} else {
			return storage.getFile(folderName, folderIndex);
		}
	}

	/**
	 * Decodes the given name using URLDecoder.
	 *
	 * @param name name which needs to be decoded
	 * @return decoded string
	 */
	private static String decodeName(final String name) {
		String result;
		try {
			// Turns escapes and plus signs into characters, e.g. "page%201+a.html" becomes "page 1
			// a.html"; a malformed escape throws IllegalArgumentException.
			result = URLDecoder.decode(name, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			// Never reached because UTF-8 is one of the limited set of encodings
			// a VM has to support.
			result = URLDecoder.decode(name);
		}
		return result;
	}
}
