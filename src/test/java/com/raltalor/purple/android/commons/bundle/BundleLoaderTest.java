package com.raltalor.purple.android.commons.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.content.ContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BundleLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The files of an issue folder. */
    private static class FolderContentProvider implements ContentProvider {
        private final File folder;

        FolderContentProvider(File folder) {
            this.folder = folder;
        }

        @Override
        public boolean isCached(String name) {
            return new File(folder, name).isFile();
        }

        @Override
        public InputStream openStream(String name) throws IOException {
            return new FileInputStream(new File(folder, name));
        }

        @Override
        public String getCachedPath(String name) throws FileNotFoundException {
            return new File(folder, name).getAbsolutePath();
        }

        @Override
        public String[] listCached(FilenameFilter filter) {
            String[] names = folder.list(filter);
            if (names != null) {
                java.util.Arrays.sort(names);
            }
            return names;
        }

        @Override
        public File getCacheDir() {
            return new File(folder, "__cached__");
        }
    }

    private void write(String name, String xml) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String page(String id, String alias, int index, String title, String extra) {
        return "<bean id=\"" + id + "\" class=\"PKPage\">"
                + "<property name=\"alias\" value=\"" + alias + "\"/>"
                + "<property name=\"URL\" value=\"" + id + ".stxml\" type=\"url\"/>"
                + "<property name=\"pageIndex\" value=\"" + index + "\" type=\"integer\"/>"
                + "<property name=\"pageNumber\" value=\"" + (index + 1) + "\" type=\"integer\"/>"
                + (title != null ? "<property name=\"title\" value=\"" + title + "\"/>" : "")
                + extra
                + "</bean>";
    }

    private static final String PAGES = "<beans>"
            + page("page1", "cover", 0, "Cover",
                "<property name=\"sharingEnabled\" value=\"true\" type=\"boolean\"/>"
                + "<property name=\"sharingURL\" value=\"https://example.invalid/share/1\" type=\"url\"/>"
                + "<property name=\"sharingText\" value=\"Look\"/>")
            + page("page2", "story", 1, "Story", "<property name=\"excludeFromPaging\" value=\"true\"/>")
            + "<bean class=\"PKArray\"><constructor-arg><array>"
            + "<bean ref=\"page1\"/><bean ref=\"page2\"/>"
            + "</array></constructor-arg></bean>"
            + "</beans>";

    private static String toc(String creatorVersion, String entries, String refs) {
        return "<beans>"
                + "<bean id=\"PKCONTENTCREATOR\" class=\"PKContentCreator\">"
                + "<property name=\"name\" value=\"Composer\"/>"
                + "<property name=\"version\" value=\"" + creatorVersion + "\" type=\"integer\"/></bean>"
                + entries
                + "<bean class=\"de.artifacts.purplekit.PKArray\"><property name=\"data\"><array>" + refs + "</array></property></bean>"
                + "</beans>";
    }

    private static String entry(String id, String page, String alias, String title, String extra) {
        return "<bean id=\"" + id + "\" class=\"PKTOCEntry\">"
                + "<property name=\"page\" ref=\"" + page + "\"/>"
                + "<property name=\"alias\" value=\"" + alias + "\"/>"
                + (title != null ? "<property name=\"title\" value=\"" + title + "\"/>" : "")
                + extra + "</bean>";
    }

    @Test
    public void anIssueFolderIsReadIntoContentsAndATocNavigation() throws Exception {
        write("pages.xml", PAGES);
        write("toc.xml", toc("120",
                entry("toc1", "page1", "cover", "Welcome", "<property name=\"section\" value=\"Intro\"/>")
                + entry("toc2", "page2", "story", "The story", "<property name=\"teaser\" value=\"Read on\"/>"),
                "<bean ref=\"toc1\"/><bean ref=\"toc2\"/>"));

        ContentBundle bundle = BundleLoader.load(new FolderContentProvider(folder.getRoot())).blockingFirst();

        assertTrue(bundle.isLegacyBundle());
        assertEquals(2, bundle.getIndex().getContents().size());
        Content cover = bundle.getIndex().findContentByAlias("cover");
        assertEquals("page1", cover.getId());
        assertEquals("page1.stxml", cover.getTargetUrl());
        assertEquals(0, cover.getPageIndex());
        assertEquals(1, cover.getPageNumber());
        assertEquals(Collections.singletonMap(null, "Cover"), cover.getTitles());
        assertEquals("https://example.invalid/share/1", cover.getSharing().getExternalUrl());
        assertEquals("Look", cover.getSharing().getText());
        Content story = bundle.getIndex().findContentByPageIndex(1);
        assertTrue(story.isExcludeFromPaging());
        assertNull(story.getSharing());
        assertFalse(bundle.getIndex().hasOnlyExcludedPages());

        Navigation toc = BundleLoader.findTocNavigation(bundle);
        assertNotNull(toc);
        assertEquals(2, toc.getNavigationNodes().size());
        NavigationNode second = toc.getNavigationNodes().get(1);
        assertEquals("pkapp://navigate/index/1", second.getTargetUrl());
        assertEquals(1, second.getIndex());
        assertEquals("page2", second.getPageId());
        assertEquals(Collections.singletonMap(null, "The story"), second.getTitles());
        assertEquals(Collections.singletonMap(null, "Read on"), second.getDescriptions());
        assertEquals(Collections.singletonMap(null, "Intro"), toc.getNavigationNodes().get(0).getSections());
        assertEquals(story, bundle.getIndex().findContentByTargetUrl(second.getTargetUrl()));
    }

    @Test
    public void placeholdersOfTheLargestFilesAreFilledFromTheOthers() throws Exception {
        write("pages.xml", PAGES.replace("<property name=\"title\" value=\"Story\"/>",
                "<property name=\"placeholder\" value=\"true\" type=\"boolean\"/>"));
        write("pages-extra.xml", "<beans>" + page("late2", "story", 7, "Story, delivered later", "")
                + "<bean class=\"PKArray\"><constructor-arg><array><bean ref=\"late2\"/></array></constructor-arg></bean></beans>");
        write("toc.xml", toc("50",
                entry("toc1", "page1", "cover", "Welcome", "")
                + entry("toc2", "page2", "story", null, "<property name=\"placeholder\" value=\"true\" type=\"boolean\"/>"),
                "<bean ref=\"toc1\"/><bean ref=\"toc2\"/>"));
        write("toc-extra.xml", toc("50", entry("late-toc", "late2", "story", "The story", ""), "<bean ref=\"late-toc\"/>"));

        ContentBundle bundle = BundleLoader.load(new FolderContentProvider(folder.getRoot())).blockingFirst();

        Content story = bundle.getIndex().findContentByAlias("story");
        assertEquals(Collections.singletonMap(null, "Story, delivered later"), story.getTitles());
        assertEquals("the merged page keeps its place", 1, story.getPageIndex());
        assertFalse(story.isPlaceholder());
        NavigationNode node = BundleLoader.findTocNavigation(bundle).getNavigationNodes().get(1);
        assertEquals(Collections.singletonMap(null, "The story"), node.getTitles());
    }

    @Test(expected = FileNotFoundException.class)
    public void aFolderWithoutPagesAndTocIsNoBundle() throws Throwable {
        write("toc.xml", toc("120", "", ""));
        try {
            BundleLoader.load(new FolderContentProvider(folder.getRoot())).blockingFirst();
        } catch (RuntimeException e) {
            throw e.getCause() != null ? e.getCause() : e;
        }
    }
}
