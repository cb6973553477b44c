package com.raltalor.purple.android.presenter.storytelling.toc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.presenter.storytelling.PromoCallbacks;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.TextAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TocPopupWindowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ContentProvider issueFiles;
    private ContentBundle bundle;
    private Activity activity;
    private final List<BaseAction> actions = new ArrayList<>();

    /** The issue pager's side: it hears the actions the table of contents triggers. */
    private final PromoCallbacks pager = new PromoCallbacks() {
        @Override
        public void onStorytellingAction(BaseAction action) {
            actions.add(action);
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onProceedRequested() {
        }
    };

    /** The files of a downloaded issue folder. */
    private static class IssueFolder implements ContentProvider {
        private final File folder;

        IssueFolder(File folder) {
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
            return folder.list(filter);
        }

        @Override
        public File getCacheDir() {
            return new File(folder, "__cached__");
        }
    }

    private static String page(int index) {
        return "<bean id=\"page" + index + "\" class=\"PKPage\">"
                + "<property name=\"alias\" value=\"p" + index + "\"/>"
                + "<property name=\"URL\" value=\"page" + index + ".stxml\" type=\"url\"/>"
                + "<property name=\"pageIndex\" value=\"" + (index - 1) + "\" type=\"integer\"/>"
                + "<property name=\"pageNumber\" value=\"" + index + "\" type=\"integer\"/>"
                + "<property name=\"pageLabel\" value=\"" + index + "\"/>"
                + "</bean>";
    }

    private static String entry(int index, String title) {
        return "<bean id=\"toc" + index + "\" class=\"PKTOCEntry\">"
                + "<property name=\"page\" ref=\"page" + index + "\"/>"
                + "<property name=\"alias\" value=\"p" + index + "\"/>"
                + "<property name=\"title\" value=\"" + title + "\"/>"
                + "<property name=\"section\" value=\"Section " + index + "\"/>"
                + "</bean>";
    }

    private void write(String name, String xml) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Before
    public void writeAnIssueOfThreePages() throws Exception {
        write("pages.xml", "<beans>" + page(1) + page(2) + page(3)
                + "<bean class=\"PKArray\"><constructor-arg><array>"
                + "<bean ref=\"page1\"/><bean ref=\"page2\"/><bean ref=\"page3\"/>"
                + "</array></constructor-arg></bean></beans>");
        write("toc.xml", "<beans>"
                + "<bean id=\"PKCONTENTCREATOR\" class=\"PKContentCreator\">"
                + "<property name=\"name\" value=\"Composer\"/>"
                + "<property name=\"version\" value=\"120\" type=\"integer\"/></bean>"
                + entry(1, "Cover") + entry(2, "Editorial") + entry(3, "The story")
                + "<bean class=\"de.artifacts.purplekit.PKArray\"><property name=\"data\"><array>"
                + "<bean ref=\"toc1\"/><bean ref=\"toc2\"/><bean ref=\"toc3\"/>"
                + "</array></property></bean></beans>");
        issueFiles = new IssueFolder(folder.getRoot());
        bundle = BundleLoader.load(issueFiles).blockingFirst();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TocPopupWindow show(TocConfig config, int currentPageIndex) {
        TocPopupWindow popup = new TocPopupWindow(activity, pager, bundle, issueFiles, config,
                bundle.getIndex().findContentByPageIndex(currentPageIndex), new TocPopupWindow.Size(480, 800));
        popup.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.NO_GRAVITY, 0, 0);
        RecyclerView list = popup.getContentView().findViewById(R.id.list_toc);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ShadowLooper.idleMainLooper();
        return popup;
    }

    @Test
    public void theTocListsTheEntriesAndATapOpensThatPage() {
        TocPopupWindow popup = show(new TocConfig(TocStyle.SMALL, true, true, false), 0);
        RecyclerView list = popup.getContentView().findViewById(R.id.list_toc);

        assertEquals(3, list.getAdapter().getItemCount());
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("The story", ((TextView) third.findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("Section 3", ((TextView) third.findViewById(R.id.txt_page_section)).getText().toString());
        assertEquals("3", ((TextView) third.findViewById(R.id.txt_page_number)).getText().toString());

        third.performClick();

        assertEquals(1, actions.size());
        assertEquals("page3", ((TextAction) actions.get(0)).getPageId());
        assertFalse(popup.isShowing());
    }

    @Test
    public void theCurrentPageIsMarkedAndTheLargeStyleShowsThumbnailRows() {
        TocPopupWindow popup = show(new TocConfig(TocStyle.LARGE, false, true, true), 1);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) popup.getContentView().findViewById(R.id.list_toc)).getAdapter();

        assertEquals(R.layout.list_item_toc_large_normal, adapter.getItemViewType(0));
        assertEquals(R.layout.list_item_toc_large_active, adapter.getItemViewType(1));
        assertEquals(R.layout.list_item_toc_small_active,
                ((RecyclerView) show(new TocConfig(TocStyle.LARGE, true, true, false), 1).getContentView()
                        .findViewById(R.id.list_toc)).getAdapter().getItemViewType(1));
    }

    @Test
    public void hiddenPageLabelsAndTitlesLeaveThoseViewsOut() {
        TocPopupWindow popup = show(new TocConfig(TocStyle.SMALL, false, false, false), 0);
        View first = ((RecyclerView) popup.getContentView().findViewById(R.id.list_toc)).findViewHolderForAdapterPosition(0).itemView;

        assertEquals(View.GONE, first.findViewById(R.id.txt_page_number).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.txt_page_title).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.container_thumbnail).getVisibility());
        popup.getContentView().findViewById(R.id.btn_close_popup).performClick();
        assertTrue(actions.isEmpty());
        assertFalse(popup.isShowing());
    }
}
