package com.raltalor.purple.storytellingengine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.resources.DirectoryFileStore;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.FlagAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageZoomablePagingScrollView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A page document written here is loaded into a storytelling fragment of a running activity: the engine parses it,
 * builds the controllers, lays out the views by the fit strategy and runs the stage's scenes.
 */
@RunWith(RobolectricTestRunner.class)
public class StorytellingEngineTest {

    /** A 768×1024 stage: a swipe leads from the first scene to the second, which holds a 384×256 box at 96,128. */
    private static final String PAGE = "<stage id='page' width='768' height='1024' pageWidth='768' pageHeight='1024'>"
            + "<scene id='intro'><actions name='swipe_left'><jumpToScene scene='main'/></actions></scene>"
            + "<scene id='main'>"
            + "<stage id='box' x='96' y='128' width='384' height='256'><scene id='boxScene'/></stage>"
            + "<actions name='swipe_right'><jumpToPreviousScene/></actions>"
            + "</scene>"
            + "</stage>";

    /** The first scene lasts 0.2 seconds, then the stage goes on to the second by itself. */
    private static final String TIMED_PAGE = "<stage id='page' width='768' height='1024'>"
            + "<scene id='first' duration='0.2'/>"
            + "<scene id='second'/>"
            + "</stage>";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private File bundle;

    @Before
    public void setUp() throws IOException {
        bundle = folder.newFolder("bundle");
    }

    @Test
    public void rendersThePageInTheFragmentAndLaysItOutByTheFitStrategy() throws IOException {
        write("page.stxml", PAGE);
        final ActivityController<FragmentActivity> activity = startActivity();
        final TestFragment fragment = addFragment(activity.get(), "page.stxml");

        final StorytellingEngine engine = fragment.getEngine();
        waitFor(engine::isRunning);
        assertTrue(fragment.events.contains("ready"));
        assertTrue(fragment.events.contains("running"));
        assertEquals("stage:page", fragment.events.get(fragment.events.indexOf("running") - 1));

        final View engineView = engine.getView();
        assertSame(fragment.getView(), engineView.getParent());
        final StageController stage = engine.getCurrentStage();
        final View stageView = stage.getView();
        // default fit strategy: the stage fills the width of the page view
        final float scale = engineView.getWidth() / 768f;
        assertEquals(engineView.getWidth(), stageView.getWidth());
        assertEquals((int) (1024 * scale), stageView.getHeight());
        assertEquals("intro", stage.getSceneControllers().get("intro").getWidget().getWidgetId());
        assertEquals(View.VISIBLE, stage.getSceneControllers().get("intro").getView().getVisibility());

        activity.pause();
        assertTrue(engine.isPaused());
        activity.resume();
        idle();
        assertTrue(engine.isRunning());
        activity.pause().stop().destroy();
        assertTrue(engine.isDestroyed());
        assertTrue(fragment.events.contains("destroyed"));
    }

    @Test
    public void aSwipeRunsTheSceneJumpAndTheBoxIsLaidOutInItsScene() throws IOException {
        write("page.stxml", PAGE);
        final TestFragment fragment = addFragment(startActivity().get(), "page.stxml");
        final StorytellingEngine engine = fragment.getEngine();
        waitFor(engine::isRunning);
        final StageController stage = engine.getCurrentStage();

        swipe(stage.getSceneControllers().get("intro").getView(), -200);
        waitFor(() -> "main".equals(currentScene(stage)));
        assertTrue(fragment.events.contains("scene:main"));

        final View box = ((AbstractWidgetController<?, ?>) stage.getSceneControllers().get("main").getControllers()
                .get("box")).getView();
        assertTrue(box instanceof StageView);
        final float scale = engine.getView().getWidth() / 768f;
        assertEquals((int) (384 * scale), box.getWidth());
        assertEquals((int) (256 * scale), box.getHeight());
        assertEquals(Math.round(96 * scale), box.getLeft());
        assertEquals(Math.round(128 * scale), box.getTop());

        swipe(stage.getSceneControllers().get("main").getView(), 200);
        waitFor(() -> "intro".equals(currentScene(stage)));
    }

    @Test
    public void aJumpPlaysTheFadeTransitionOfTheScene() throws IOException {
        // the transition of the first scene
        write("fade.stxml", PAGE.substring(0, PAGE.lastIndexOf("</stage>"))
                + "<transition type='fade' duration='0.3'/></stage>");
        final TestFragment fragment = addFragment(startActivity().get(), "fade.stxml");
        final StageController stage = waitForRunning(fragment);
        final View intro = stage.getSceneControllers().get("intro").getView();

        swipe(intro, -200);
        waitFor(() -> "main".equals(currentScene(stage)));
        assertNull(intro.getParent());
        assertEquals(1f, stage.getSceneControllers().get("main").getView().getAlpha(), 0.01f);
    }

    @Test
    public void navigatingToAnElementJumpsToItsScene() throws IOException {
        write("page.stxml", PAGE);
        final TestFragment fragment = addFragment(startActivity().get(), "page.stxml");
        final StageController stage = waitForRunning(fragment);

        fragment.navigateToElement("box", JumpToElementAlignment.TOP_LEFT);
        waitFor(() -> "main".equals(currentScene(stage)));
    }

    @Test
    public void aPagedStageScrollsInItsPagingViewAndKeepsItsPageOverASaveAndRestore() throws IOException {
        // two pages side by side
        write("paged.stxml", "<stage id='paged' width='1536' height='1024' pageWidth='768' pageHeight='1024'"
                + " scrolling='x|pagingEnabled' zoomEnabled='true' minScale='1' maxScale='3'><scene id='only'/></stage>");
        final FragmentActivity activity = startActivity().get();
        final StorytellingEngine engine = startEngine(activity, "paged.stxml", null);
        final View root = engine.getCurrentStage().getView();
        assertTrue(root instanceof StageZoomablePagingScrollView);
        final StageZoomablePagingScrollView scrollView = (StageZoomablePagingScrollView) root;
        assertTrue(scrollView.getChildAt(0) instanceof StageView);
        assertEquals(engine.getView().getWidth(), scrollView.getPageWidth());
        // pinch zoom between the stage's scales
        assertEquals(1f, scrollView.getMinScaleFactor(), 0.001f);
        assertEquals(3f, scrollView.getMaxScaleFactor(), 0.001f);

        scrollView.setPagingPosition(1, 0);
        idle();
        assertEquals(1, scrollView.getPagingColumn());
        final StorytellingBundle state = engine.saveState();
        engine.destroy();

        final StorytellingEngine restored = startEngine(activity, "paged.stxml", state);
        final StageZoomablePagingScrollView restoredView =
                (StageZoomablePagingScrollView) restored.getCurrentStage().getView();
        waitFor(() -> restoredView.getPagingColumn() == 1);
    }

    @Test
    public void theFitStrategyOfTheConfigScalesTheStage() throws IOException {
        write("tall.stxml", "<stage id='tall' width='768' height='2048'><scene id='only'/></stage>");
        final FragmentActivity activity = startActivity().get();

        // default: the width of the view, the rest scrolls
        final StorytellingEngine byWidth = startEngine(activity, "tall.stxml", null, "default");
        final View view = byWidth.getView();
        assertEquals(view.getWidth(), byWidth.getCurrentStage().getView().getWidth());
        assertEquals((int) (2048 * (view.getWidth() / 768f)), byWidth.getCurrentStage().getView().getHeight());
        byWidth.destroy();

        // fit_inside: the whole stage in the view
        final StorytellingEngine inside = startEngine(activity, "tall.stxml", null, "fit_inside");
        final View stageView = inside.getCurrentStage().getView();
        final float scale = Math.min(inside.getView().getWidth() / 768f, inside.getView().getHeight() / 2048f);
        assertEquals((int) (768 * scale), stageView.getWidth());
        assertTrue(stageView.getHeight() <= inside.getView().getHeight());
    }

    private StorytellingEngine startEngine(final FragmentActivity activity, final String file,
            final StorytellingBundle state) {
        return startEngine(activity, file, state, "default");
    }

    private StorytellingEngine startEngine(final FragmentActivity activity, final String file,
            final StorytellingBundle state, final String fitStrategy) {
        final EngineConfig config = new EngineConfig.Builder()
                .setContentProvider(new DirectoryFileStore(bundle.getAbsolutePath()))
                .setStorage(WidgetTree.createLayout(fitStrategy))
                .build();
        final StorytellingEngine engine = StorytellingEngineManager.getInstance(activity).getOrCreateEngine(config);
        engine.load(file, state);
        activity.setContentView(engine.getView());
        waitFor(engine::isReady);
        engine.start();
        idle();
        return engine;
    }

    @Test
    public void aTimedSceneGoesOnToTheNextScene() throws IOException {
        write("timed.stxml", TIMED_PAGE);
        final TestFragment fragment = addFragment(startActivity().get(), "timed.stxml");
        final StageController stage = waitForRunning(fragment);
        assertEquals("first", currentScene(stage));

        waitFor(() -> "second".equals(currentScene(stage)));
        assertTrue(fragment.events.contains("scene:second"));
    }

    @Test
    public void theSceneSurvivesASaveAndRestoreOfTheFragment() throws IOException {
        write("page.stxml", PAGE);
        final ActivityController<FragmentActivity> activity = startActivity();
        final TestFragment fragment = addFragment(activity.get(), "page.stxml");
        final StageController stage = waitForRunning(fragment);
        swipe(stage.getSceneControllers().get("intro").getView(), -200);
        waitFor(() -> "main".equals(currentScene(stage)));

        final Bundle saved = new Bundle();
        activity.saveInstanceState(saved);

        final ActivityController<FragmentActivity> restored = Robolectric.buildActivity(FragmentActivity.class)
                .create(saved).start().resume().visible();
        idle();
        final TestFragment restoredFragment = (TestFragment) restored.get().getSupportFragmentManager()
                .findFragmentByTag("page");
        assertNotNull(restoredFragment);
        restoredFragment.setUserVisibleHint(true);
        final StageController restoredStage = waitForRunning(restoredFragment);
        assertEquals("main", currentScene(restoredStage));
    }

    @Test
    public void aBrokenDocumentReachesOnEngineLoadFailed() throws IOException {
        write("broken.stxml", "<stage id='page'><scene id='a'>");
        write("notastage.stxml", "<scene id='a'/>");
        final FragmentActivity activity = startActivity().get();

        final TestFragment broken = addFragment(activity, "broken.stxml");
        waitFor(() -> broken.events.contains("failed"));
        assertNull(broken.getEngine().getCurrentStage());

        final TestFragment notAStage = addFragment(activity, "notastage.stxml");
        waitFor(() -> notAStage.events.contains("failed"));
        assertTrue(notAStage.failure.getMessage().contains("stage"));

        final TestFragment missing = addFragment(activity, "missing.stxml");
        waitFor(() -> missing.events.contains("failed"));
        assertTrue(missing.failure instanceof IOException);
    }

    @Test
    public void aSwipeHandsThePageOpenFileOpenUrlAndLinkActionsToTheHost() throws IOException {
        write("page.stxml", "<stage id='page' width='768' height='1024'>"
                + "<scene id='intro'><actions name='swipe_left'>"
                + "<openFile path='docs/guide.pdf' external='true'/>"
                + "<openUrl url='https://example.org/more' embedded='true' allowZoom='true'/>"
                + "<flag label='purple://kiosk/issue/news-3/purchase' active='true' selected='true'/>"
                + "</actions></scene></stage>");
        final TestFragment fragment = addFragment(startActivity().get(), "page.stxml");
        final StageController stage = waitForRunning(fragment);

        swipe(stage.getSceneControllers().get("intro").getView(), -200);
        waitFor(() -> fragment.actions.size() == 3);

        final STOpenFileAction openFile = (STOpenFileAction) fragment.actions.get(0);
        assertEquals("docs/guide.pdf", openFile.getFilePath());
        assertEquals(STOpenFileAction.Target.EXTERNAL, openFile.getTarget());
        assertEquals(STOpenFileAction.Mode.MODAL, openFile.getMode());
        final STOpenWebUrlAction openUrl = (STOpenWebUrlAction) fragment.actions.get(1);
        assertEquals("https://example.org/more", openUrl.getUrl());
        assertEquals(STOpenWebUrlAction.Target.INTERNAL, openUrl.getTarget());
        assertEquals(STOpenWebUrlAction.Mode.EMBEDDED, openUrl.getMode());
        assertTrue(openUrl.isAllowZoom());
        final FlagAction link = (FlagAction) fragment.actions.get(2);
        assertEquals("purple://kiosk/issue/news-3/purchase", link.getLabel());
        assertTrue(link.isActive() && link.isSelected() && !link.isVisible());
        assertEquals("intro", currentScene(stage));
    }

    private StageController waitForRunning(final TestFragment fragment) {
        waitFor(() -> fragment.getEngine() != null && fragment.getEngine().isRunning());
        return fragment.getEngine().getCurrentStage();
    }

    private static String currentScene(final StageController stage) {
        for (String id : stage.getSceneControllers().keySet()) {
            final View view = stage.getSceneControllers().get(id).getView();
            if (view != null && view.getParent() != null && view.getVisibility() == View.VISIBLE
                    && stage.getSceneControllers().get(id).getState().getStateIndex() == 3) {
                return id;
            }
        }
        return null;
    }

    private void write(final String name, final String content) throws IOException {
        Files.write(new File(bundle, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private ActivityController<FragmentActivity> startActivity() {
        return Robolectric.buildActivity(FragmentActivity.class).setup();
    }

    private TestFragment addFragment(final FragmentActivity activity, final String file) {
        final TestFragment fragment = new TestFragment();
        final Bundle arguments = new Bundle();
        arguments.putString("file", file);
        arguments.putString("root", bundle.getAbsolutePath());
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, "page").commitNow();
        fragment.setUserVisibleHint(true);
        idle();
        return fragment;
    }

    private static void swipe(final View view, final float deltaX) {
        final long now = SystemClock.uptimeMillis();
        final float y = view.getHeight() / 2f;
        final float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x + deltaX / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x + deltaX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x + deltaX, y, 0));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and the clock) until the condition holds; the page loads on a loader thread. */
    private static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The host of the page: reads the page from the bundle folder named in its arguments and records what the engine
     * tells it.
     */
    public static class TestFragment extends BaseStorytellingFragment<BaseStorytellingFragment.FragmentArguments> {

        final List<String> events = new ArrayList<>();

        final List<BaseAction> actions = new ArrayList<>();

        Exception failure;

        @Override
        protected String getFilePath() {
            return getArguments().getString("file");
        }

        @Override
        protected EngineConfig createConfig() {
            return new EngineConfig.Builder()
                    .setContentProvider(new DirectoryFileStore(getArguments().getString("root")))
                    .build();
        }

        @Override
        protected boolean isProgressRequired() {
            return true;
        }

        @Override
        protected void saveArguments(final Bundle arguments) {
            arguments.putAll(getArguments());
        }

        @Override
        public void onEngineReady(final StorytellingEngine engine) {
            events.add("ready");
            super.onEngineReady(engine);
        }

        @Override
        public void onEngineRunning(final StorytellingEngine engine) {
            events.add("running");
            super.onEngineRunning(engine);
        }

        @Override
        public void onEngineLoadFailed(final String file, final Exception exception) {
            events.add("failed");
            failure = exception;
            super.onEngineLoadFailed(file, exception);
        }

        @Override
        public void onEngineDestroyed(final StorytellingEngine engine) {
            events.add("destroyed");
            super.onEngineDestroyed(engine);
        }

        @Override
        public void onStageEvent(final com.raltalor.purple.storytellingengine.android.widget.stage.Stage stage) {
            events.add("stage:" + stage.getWidgetId());
        }

        @Override
        public void onSceneEvent(final com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel scene) {
            events.add("scene:" + scene.getWidgetId());
        }

        @Override
        public void onActionEvent(final BaseAction action) {
            actions.add(action);
        }
    }
}
