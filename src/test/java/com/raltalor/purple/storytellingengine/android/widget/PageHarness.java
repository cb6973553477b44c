package com.raltalor.purple.storytellingengine.android.widget;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineCallbacks;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineManager;
import com.raltalor.purple.storytellingengine.android.resources.DirectoryFileStore;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Loads a page document written by a test into an engine and shows the page in an activity, as a reader sees it.
 */
public final class PageHarness {

    private PageHarness() {
    }

    /**
     * Writes {@code page.stxml} into the folder, loads it and puts the page's view into the activity.
     */
    public static StorytellingEngine show(Activity activity, File folder, String id, String pageXml) throws Exception {
        return show(activity, folder, id, pageXml, null, builder -> { }, () -> { });
    }

    /**
     * Like {@link #show(Activity, File, String, String)}: the actions the page hands to the app reach the callbacks
     * (the config holds them weakly: the caller keeps them), {@code configure} sets more of the engine's config and
     * {@code whileLoading} runs while the page loads (to play what Robolectric's views don't do by themselves).
     */
    public static StorytellingEngine show(Activity activity, File folder, String id, String pageXml,
            EngineCallbacks callbacks, Consumer<EngineConfig.Builder> configure, Runnable whileLoading)
            throws Exception {
        Files.write(new File(folder, "page.stxml").toPath(), pageXml.getBytes(StandardCharsets.UTF_8));
        EngineConfig.Builder builder = new EngineConfig.Builder(id)
                .setContentProvider(new DirectoryFileStore(folder.getAbsolutePath()));
        if (callbacks != null) {
            builder.setViewListener(callbacks);
        }
        configure.accept(builder);
        StorytellingEngine engine = StorytellingEngineManager.getInstance(activity).getOrCreateEngine(builder.build());
        engine.load("page.stxml");
        activity.setContentView(engine.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        await("the page to load", () -> {
            whileLoading.run();
            return engine.isReady();
        });
        engine.start();
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    /**
     * Runs the main looper (and its clock) until the condition holds (background work posts its results to it).
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * @return the first view of the type in the tree, or null
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Records the actions a page hands to the app.
     */
    public static class ActionRecorder implements EngineCallbacks {

        public final List<BaseAction> actions = new ArrayList<>();

        @Override
        public void onStageEvent(Stage stage) {
        }

        @Override
        public void onSceneEvent(SceneModel scene) {
        }

        @Override
        public void onActionEvent(BaseAction action) {
            actions.add(action);
        }
    }
}
