package com.raltalor.purple.android.app.purple.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;

import com.raltalor.purple.android.app.audio.DefaultBackgroundAudioService;
import com.raltalor.purple.android.app.purple.BrowserFragment;
import com.raltalor.purple.android.app.purple.InAppBrowserActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.presenter.storytelling.IssuePagerPagesAdapter;
import com.raltalor.purple.backend.KioskBackendServer;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoPlayerView;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoWidgetTest;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupView;
import com.raltalor.purple.storytellingengine.android.widget.text.StorytellingTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pages of an issue of the test's own, served by the backend stand-in, downloaded from the kiosk and read in the
 * reader as a user does: taps, popups, animations, timed scenes, the issue's {@code text.css}, files and video.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    private PurplePresenterActivity reader;

    private StorytellingEngine engine;

    @BeforeClass
    public static void newProcess() throws ReflectiveOperationException {
        StartSupport.newProcess();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        if (engine != null) {
            engine.destroy();   // its timers and players stop with the test
        }
        if (server != null) {
            server.stop();
        }
        StartSupport.newProcess();
    }

    /**
     * Serves the sample issue with the stage as its page (and a style sheet, an image, a web page and a video beside
     * it), opens it from the kiosk in the reader and waits for the page's engine to run.
     */
    private void read(String stage) throws Exception {
        File backend = StartSupport.copySampleFolder(folder.newFolder("backend"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip);
                ZipInputStream sample = new ZipInputStream(new FileInputStream(new File(backend, "weekly-2/content.zip")))) {
            for (ZipEntry entry; (entry = sample.getNextEntry()) != null; ) {
                byte[] bytes = entry.getName().equals("page1.stxml") ? stage.getBytes(StandardCharsets.UTF_8) : sample.readAllBytes();
                put(out, entry.getName(), bytes);
            }
            put(out, "text.css", "p.lead { color: #ff0000; text-decoration: underline; }".getBytes(StandardCharsets.UTF_8));
            put(out, "extras/x.html", "<html><body>extra</body></html>".getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            put(out, "pic.png", png.toByteArray());
            put(out, "media/clip.mp4", VideoWidgetTest.clip(2000));
        }
        Files.write(new File(backend, "weekly-2/content.zip").toPath(), zip.toByteArray());
        Path catalog = new File(backend, KioskBackendServer.CATALOG_FILE).toPath();
        Files.write(catalog, new String(Files.readAllBytes(catalog), StandardCharsets.UTF_8)
                .replace("contentLength=\"748\"", "contentLength=\"" + zip.size() + "\"").getBytes(StandardCharsets.UTF_8));
        server = StartSupport.startBackend(backend);
        // the browser's _media interface binds the app's background audio service
        ComponentName audio = new ComponentName(RuntimeEnvironment.getApplication(), DefaultBackgroundAudioService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(audio,
                Robolectric.buildService(DefaultBackgroundAudioService.class).create().get().onBind(new Intent().setComponent(audio)));
        reader = StartSupport.openIssue(StartSupport.startKiosk(server), "Purple Weekly 2/2024");
        IssuePagerPagesAdapter pages = (IssuePagerPagesAdapter) ((ViewPager) reader.findViewById(R.id.pager_storytelling_pages)).getAdapter();
        StartSupport.waitFor(() -> pages.getPair() != null && (engine = pages.getPair().first.getEngine()) != null
                && engine.isRunning());
        assertTrue("the page runs", engine.isRunning());
    }

    private static void put(ZipOutputStream out, String name, byte[] bytes) throws java.io.IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(bytes);
        out.closeEntry();
    }

    /** A page of one scene holding the widgets. */
    private static String page(String widgets) {
        return "<stage id='page1' width='400' height='300' version='1.3.0'><scene id='main' width='400' height='300'>"
                + widgets + "</scene></stage>";
    }

    /** The view of the widget with the id, once the page shows it. */
    private View view(String id) {
        StartSupport.waitFor(() -> engine.getView().findViewWithTag(id) != null);
        View view = engine.getView().findViewWithTag(id);
        assertNotNull("the page shows " + id, view);
        return view;
    }

    /** A finger's tap in the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        StartSupport.waitFor(() -> true);
    }

    private Intent startedActivity() {
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertNotNull("the reader started nothing", intent);
        return intent;
    }

    @Test
    public void aTapRunsTheTapActionsOfARectangleAndATextFrameAndATangibleImageOpensItsZoomView() throws Exception {
        String tap = "<actions name='tap'><flag label='https://example.org/%s'/></actions>";
        read(page("<rectangle id='r1' x='0' y='0' width='100' height='100'>"
                + String.format(tap, "r") + "</rectangle>"
                + "<textFrame id='t1' x='100' y='0' width='100' height='100' content='&lt;p&gt;Text&lt;/p&gt;'>"
                + String.format(tap, "t") + "</textFrame>"
                + "<image id='i1' x='200' y='0' width='100' height='100' imageURL='pic.png' tangibility='all'/>"));

        tap(view("r1"));
        Intent browser = startedActivity();
        assertEquals(InAppBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.org/r", browser.getStringExtra("EXTRA_URL"));
        tap(view("t1"));
        assertEquals("https://example.org/t", startedActivity().getStringExtra("EXTRA_URL"));
        tap(view("i1"));
        StartSupport.waitFor(() -> reader.findViewById(R.id.fullscreen_imageview) != null);
        assertNotNull("the zoom view", reader.findViewById(R.id.fullscreen_imageview));
    }

    @Test
    public void anInAppPageOrFileTappedOnATangibleImageOpensInTheInAppBrowser() throws Exception {
        read(page("<image id='i1' x='0' y='0' width='100' height='100' imageURL='pic.png'"
                + " tangibility='all'><actions name='tap'><openFile path='extras/x.html'/></actions></image>"));

        tap(view("i1"));
        StartSupport.waitFor(() -> StartSupport.find(reader.getSupportFragmentManager(), BrowserFragment.class) != null);
        BrowserFragment browser = StartSupport.find(reader.getSupportFragmentManager(), BrowserFragment.class);
        assertNotNull("the in-app browser", browser);
        String url = browser.getArguments().getString("url");
        assertTrue(url, new File(java.net.URI.create(url)).isFile());
    }

    @Test
    public void anExternalFileOfTheIssueOpensAsAUriOfItsFile() throws Exception {
        read(page("<rectangle id='r1' x='0' y='0' width='100' height='100'><actions name='tap'>"
                + "<openFile external='true' path='extras/x.html'/></actions></rectangle>"));

        tap(view("r1"));
        Intent view = startedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // the app's file provider shares the file of the unpacked issue (its folder is named by the encoded id)
        assertEquals(reader.getPackageName() + ".contentprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath(), view.getData().getPath().endsWith("/weekly%2Fweekly-2/1/extras/x.html"));
    }

    @Test
    public void aTapTogglesThePopupAndAnEnterAnimationMovesItsWidget() throws Exception {
        read(page("<rectangle id='r1' x='0' y='0' width='100' height='100'><actions name='tap'>"
                + "<togglePopup popup='p1'/></actions></rectangle>"
                + "<popup id='p1' x='0' y='100' width='400' height='200'><rectangle id='r2' x='0' y='0' width='50' height='50'/></popup>"
                + "<rectangle id='a1' x='200' y='0' width='50' height='50'><actions name='enter'><animation duration='0.2'>"
                + "<keyframe time='0' translationX='0'/><keyframe time='0.2' translationX='50'/></animation></actions></rectangle>"));
        View animated = view("a1");
        float scale = ((WidgetView<?, ?>) animated).getController().getScale();
        StartSupport.waitFor(() -> animated.getTranslationX() == 50 * scale);
        assertEquals(50 * scale, animated.getTranslationX(), 0.01f);

        PopupView popup = (PopupView) view("p1");
        tap(view("r1"));
        StartSupport.waitFor(() -> popup.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    @Test
    public void aTimedSceneMovesOnWithTheStagesTransition() throws Exception {
        read("<stage id='page1' width='400' height='300' version='1.3.0'>"
                + "<scene id='first' width='400' height='300' duration='0.4'/><scene id='second' width='400' height='300'/>"
                + "<transition type='fade' duration='0.3'/></stage>");

        // the stage shows the second scene alone once the first has faded out
        StartSupport.waitFor(() -> engine.getView().findViewWithTag("first") == null);
        assertNull("the first scene is gone", engine.getView().findViewWithTag("first"));
        assertEquals(View.VISIBLE, view("second").getVisibility());
    }

    @Test
    public void theIssuesStyleSheetStylesTheText() throws Exception {
        read(page("<textFrame id='t1' x='0' y='0' width='400' height='300'"
                + " content='&lt;p class=\"lead\"&gt;Styled&lt;/p&gt;'/>"));
        StorytellingTextView text = PageHarness.find(engine.getView(), StorytellingTextView.class);
        StartSupport.waitFor(() -> text.getText() != null && text.getText().length() > 0);

        Spanned spanned = (Spanned) text.getText();
        assertEquals(0xFFFF0000, spanned.getSpans(0, 6, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, spanned.getSpans(0, 6, UnderlineSpan.class).length);
    }

    @Test
    public void aPageReadsTheIssuesTableOfContents() throws Exception {
        read(page(""));
        Object issue = engine.getConfig().getWebViews().get("_issue").get(null);

        JSONArray toc = new JSONArray((String) issue.getClass().getMethod("getToc").invoke(issue));
        assertEquals(1, toc.length());
        assertEquals("Cover", toc.getJSONObject(0).getJSONObject("titles").getString("default"));
    }

    @Test
    public void aVideoOfTheIssuePlays() throws Exception {
        read(page("<video id='v1' x='0' y='0' width='400' height='300' mediaURL='media/clip.mp4'"
                + " autoPlay='true'/>"));
        VideoPlayerView video = PageHarness.find(engine.getView(), VideoPlayerView.class);

        StartSupport.waitFor(() -> video.isPlaying() && video.getDuration() > 0);
        assertEquals("the length of the file", 2000, video.getDuration());
    }
}
