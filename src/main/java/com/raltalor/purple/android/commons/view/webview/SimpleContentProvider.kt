/*
 * Serves files from one content directory by URL-decoded relative name and refuses names whose
 * canonical path falls outside that directory. Both isCached and openStream resolve names through
 * getFilePath, while listCached walks the whole tree and returns paths relative to the directory.
 * Cache-directory and cached-path lookups throw UnsupportedOperationException.
 */
package com.raltalor.purple.android.commons.view.webview

import com.raltalor.purple.android.content.ContentProvider
import org.apache.commons.io.FileUtils
import org.apache.commons.io.filefilter.FileFilterUtils
import org.apache.commons.io.filefilter.TrueFileFilter
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FilenameFilter
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * A very simple implementation of [ContentProvider] that just delegates to a [java.io.File]
 * instance.
 *
 * @property contentDirectory The content directory to provide access to.
 */
class SimpleContentProvider(private val contentDirectory: File) : ContentProvider {

    override fun getCacheDir(): File
        = throw UnsupportedOperationException("Not supported")

    /**
     * A name that resolves outside the content directory gives false here instead of an exception.
     */
    override fun isCached(filename: String): Boolean {
        return try {
            getFilePath(filename).exists()
        } catch (e: FileNotFoundException) {
            false
        }
    }

    /**
     * Throws FileNotFoundException both for names outside the directory and for missing files, and
     * the caller must close the returned stream.
     */
    override fun openStream(filename: String): InputStream {
        val filePath = getFilePath(filename)
        return BufferedInputStream(FileInputStream(filePath))
    }

    override fun getCachedPath(filename: String): String {
        throw UnsupportedOperationException("Not supported")
    }

    /**
     * Only files are listed, never directories, and the filter is applied to files while every
     * subdirectory is entered. Relativizing against the directory URI turns /data/c/sub/a.html
     * into sub/a.html.
     */
    override fun listCached(filter: FilenameFilter): Array<String> {
        val fileFilter = FileFilterUtils.asFileFilter(filter)
        // recurses into all subdirectories
        val files = FileUtils.listFiles(contentDirectory, fileFilter, TrueFileFilter.INSTANCE)
        val list = ArrayList<String>(files.size)
        val baseUri = contentDirectory.toURI()
        for (file in files) {
            val relativePath = baseUri.relativize(file.toURI())
            list.add(relativePath.path)
        }
        return list.toTypedArray()
    }

    /**
     * Example: with directory /data/c, the name ..%2Fx decodes to ../x and canonicalizes to
     * /data/x. That path fails the /data/c/ prefix check and throws. The directory itself passes
     * through the first comparison.
     */
    private fun getFilePath(filename: String): File {
        val decodedFilename = decodeFilename(filename)
        val file = File(contentDirectory, decodedFilename)
        val basePath = contentDirectory.canonicalFile.path.let {
            if (it.endsWith(File.separator)) it else it + File.separator
        }
        val canonicalPath = file.canonicalFile.path
        if (canonicalPath + File.separator != basePath && !canonicalPath.startsWith(basePath)) {
            throw FileNotFoundException(filename)
        }
        return file
    }

    private fun decodeFilename(filename: String): String {
        return try {
            URLDecoder.decode(filename, Charsets.UTF_8.displayName())
        } catch (e: UnsupportedEncodingException) {
            URLDecoder.decode(filename)
        }
    }
}
