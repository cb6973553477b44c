package com.raltalor.purple.android.kiosk.purple.preview;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.d.FileCache;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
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

/**
 * The issue preview's list: the placeholder, then either the download cell (the storytelling page from the assets)
 * or the pages of the downloaded preview with their thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
public class IssuePreviewAdapterTest {

    public static class HostActivity extends AppCompatActivity {
        RecyclerView list;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
            list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            setContentView(list);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object> events = new ArrayList<>();
    private final List<ContentManagerListener> contentListeners = new ArrayList<>();
    private boolean connected = true;
    private HostActivity activity;
    private IssuePreviewAdapter adapter;
    private IssueStorage storage;

    @Before
    public void setUp() {
        storage = (IssueStorage) Proxy.newProxyInstance(IssueStorage.class.getClassLoader(),
                new Class<?>[]{IssueStorage.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getFile": return folder.getRoot(); // the downloaded bundle
                        case "getIssueState": return IssueState.UNAVAILABLE;
                        case "addListener": contentListeners.add((ContentManagerListener) args[0]); return null;
                        case "removeListener": contentListeners.remove(args[0]); return null;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        ConnectivityMonitor connectivity = (ConnectivityMonitor) Proxy.newProxyInstance(
                ConnectivityMonitor.class.getClassLoader(), new Class<?>[]{ConnectivityMonitor.class},
                (proxy, method, args) -> method.getName().equals("isConnected") ? connected : null);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        adapter = new IssuePreviewAdapter(activity, IssueState.UNAVAILABLE, storage, connectivity);
        adapter.setListener(new IssuePreviewAdapter.PreviewListener() {
            @Override public void onNodeSelected(NavigationNode node) { events.add(node); }
            @Override public void onIssueChanged(Publication issue) { events.add(issue); }
            @Override public void onRefresh() { events.add("refresh"); }
        });
        activity.list.setAdapter(adapter);
    }

    private void layout() {
        activity.list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        activity.list.layout(0, 0, 480, 2000);
    }

    private View cell(int position) {
        layout();
        RecyclerView.ViewHolder holder = activity.list.findViewHolderForAdapterPosition(position);
        assertNotNull("no cell at " + position, holder);
        return holder.itemView;
    }

    @Test
    public void theDownloadedPreviewsPagesShowWithThumbnailsAndATapSelectsThePage() throws Exception {
        write("pages.xml", "<beans>" + page(1) + page(2)
                + "<bean class=\"PKArray\"><constructor-arg><array><bean ref=\"page1\"/><bean ref=\"page2\"/>"
                + "</array></constructor-arg></bean></beans>");
        write("toc.xml", "<beans><bean id=\"PKCONTENTCREATOR\" class=\"PKContentCreator\">"
                + "<property name=\"name\" value=\"Composer\"/><property name=\"version\" value=\"120\" type=\"integer\"/></bean>"
                + entry(1, "Cover") + entry(2, "The story")
                + "<bean class=\"de.artifacts.purplekit.PKArray\"><property name=\"data\"><array>"
                + "<bean ref=\"toc1\"/><bean ref=\"toc2\"/></array></property></bean></beans>");
        File thumbs = folder.newFolder("thumbs");
        for (int i = 1; i <= 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(thumbs, "p" + i + ".png"))) {
                Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // as the preview screen loads a downloaded issue
        FileCache files = new FileCache(storage, "preview-1", 1);
        ContentBundle bundle = BundleLoader.load(files).blockingFirst();
        Navigation toc = BundleLoader.findTocNavigation(bundle);
        Issue2 preview = new Issue2();

        adapter.setIssueContent(preview, toc, bundle, files.getFolder());

        assertEquals(3, adapter.getItemCount());
        View second = cell(2);
        assertEquals("The story", ((TextView) second.findViewById(R.id.txt_page_title)).getText().toString());
        assertEquals("Section 2", ((TextView) second.findViewById(R.id.txt_page_section)).getText().toString());
        assertEquals("2", ((TextView) second.findViewById(R.id.txt_page_number)).getText().toString());
        ImageView thumbnail = second.findViewById(R.id.img_page_thumb);
        idleUntil(() -> thumbnail.getDrawable() != null);

        second.performClick();
        assertEquals(1, events.size());
        assertEquals("page2", ((NavigationNode) events.get(0)).getPageId());
        assertSame(preview, adapter.getSelectedIssue());

        adapter.clearContent();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void theDownloadCellShowsThePageFromTheAssetsAndATapDownloadsOnlyWhenOnline() {
        Issue issue = new Issue();
        issue.setPublicationId("news");
        issue.setId("news-1");
        adapter.setPreviewIssue(issue);
        assertEquals(2, adapter.getItemCount());
        View download = cell(1);
        TextView state = download.findViewById(R.id.txt_preview_download_state);
        // the engine loads the download page from purple_kiosk_cloud and shows the scene of the state
        idleUntil(() -> "Tap to download".contentEquals(state.getText()));
        assertEquals(View.VISIBLE, download.findViewById(R.id.container_download_ui).getVisibility());

        download.findViewById(R.id.container_download).performClick();
        assertEquals(1, events.size());
        assertSame(issue, events.get(0));

        connected = false;
        download.findViewById(R.id.container_download).performClick();
        assertEquals("refresh", events.get(1));

        // the storage reports the download's progress to the cell
        ContentPackage contentPackage = ContentPackage.builder().id(issue.getUrl()).version(1).build();
        for (ContentManagerListener listener : new ArrayList<>(contentListeners)) {
            listener.onContentPackageStateChanged(contentPackage, ContentPackageState.DOWNLOAD_QUEUED,
                    ContentPackageState.DOWNLOAD_POST_PROCESSING, null);
        }
        idleUntil(() -> !"Tap to download".contentEquals(state.getText()));
        assertEquals(activity.getString(R.string.extracting), state.getText().toString());
    }

    private static String page(int index) {
        return "<bean id=\"page" + index + "\" class=\"PKPage\">"
                + "<property name=\"alias\" value=\"p" + index + "\"/>"
                + "<property name=\"URL\" value=\"page" + index + ".stxml\" type=\"url\"/>"
                + "<property name=\"pageIndex\" value=\"" + (index - 1) + "\" type=\"integer\"/>"
                + "<property name=\"pageLabel\" value=\"" + index + "\"/></bean>";
    }

    private static String entry(int index, String title) {
        return "<bean id=\"toc" + index + "\" class=\"PKTOCEntry\">"
                + "<property name=\"page\" ref=\"page" + index + "\"/>"
                + "<property name=\"title\" value=\"" + title + "\"/>"
                + "<property name=\"section\" value=\"Section " + index + "\"/>"
                + "<property name=\"thumbnailURL\" value=\"thumbs/p" + index + ".png\" type=\"url\"/></bean>";
    }

    private void write(String name, String xml) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
