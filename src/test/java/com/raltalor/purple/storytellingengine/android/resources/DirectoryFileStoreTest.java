package com.raltalor.purple.storytellingengine.android.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.raltalor.purple.storytellingengine.android.util.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryFileStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void readsPageFilesOfTheBundleWithOrWithoutScheme() throws IOException {
        write("pages/page-1.stxml", "<stage/>");
        DirectoryFileStore store = new DirectoryFileStore(folder.getRoot().getAbsolutePath());

        assertTrue(store.exists("pages/page-1.stxml"));
        assertTrue(store.exists("file://pages/page-1.stxml"));
        assertFalse(store.exists("pages/missing.stxml"));
        try (InputStream in = store.openStream("file://pages/page-1.stxml")) {
            byte[] buffer = new byte[64];
            int n = in.read(buffer);
            assertEquals("<stage/>", new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        assertEquals(new File(folder.getRoot(), "pages/page-1.stxml").getAbsolutePath(),
                store.getAbsolutePath("pages/page-1.stxml"));
    }

    @Test(expected = FileNotFoundException.class)
    public void openingAMissingFileFails() throws IOException {
        new DirectoryFileStore(folder.getRoot().getAbsolutePath()).openStream("nothing.stxml");
    }

    @Test
    public void createsTheCacheFolderInsideTheRoot() throws IOException {
        File cache = new DirectoryFileStore(folder.getRoot().getAbsolutePath()).getCacheFolder();
        assertTrue(cache.isDirectory());
        assertEquals(new File(folder.getRoot(), "__cached__"), cache);
    }

    @Test
    public void resolvesLocalHtmlAgainstTheStoreKeepingTheFragment() throws IOException {
        write("html/index.html", "<html/>");
        DirectoryFileStore store = new DirectoryFileStore(folder.getRoot().getAbsolutePath());
        String path = new File(folder.getRoot(), "html/index.html").getAbsolutePath();

        assertEquals("file://" + path + "#top",
                UrlUtils.resolveLocalHtml(store, Uri.parse("html/index.html#top"), true));
        assertEquals(path, UrlUtils.resolveLocalHtml(store, Uri.parse("html/index.html"), false));
    }

    @Test
    public void resolvingFailsQuietlyWhenTheStoreCannotResolve() {
        FileStore failing = new DirectoryFileStore(folder.getRoot().getAbsolutePath()) {
            @Override
            public String getAbsolutePath(String path) throws FileNotFoundException {
                throw new FileNotFoundException(path);
            }
        };
        assertNull(UrlUtils.resolveLocalHtml(failing, Uri.parse("x.html"), true));
    }

    @Test
    public void recognisesUrlKindsAndStripsSchemes() {
        assertTrue(UrlUtils.isHttpUrl("https://example.org/a"));
        assertFalse(UrlUtils.isHttpUrl("file:///a"));
        assertTrue(UrlUtils.isFileUrl("file:///a"));
        assertTrue(UrlUtils.isHttpUri(Uri.parse("http://example.org")));
        assertFalse(UrlUtils.isHttpUri(Uri.parse("pkapp://action/x")));
        assertEquals("pages/page-1.stxml", UrlUtils.stripScheme("content://pages/page-1.stxml"));
        assertEquals("pages/page-1.stxml", UrlUtils.stripScheme("pages/page-1.stxml"));
    }
}
