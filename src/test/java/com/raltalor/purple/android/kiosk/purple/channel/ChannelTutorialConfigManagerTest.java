package com.raltalor.purple.android.kiosk.purple.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.kiosk.purple.tutorial.OverlayConfig;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The channel tutorial from the app resources' onboarding_channel_overview.json: its steps walked once, kept across
 * a saved state (where the walk stopped); without a file (or one for this device class) there is no tutorial, a
 * broken file is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChannelTutorialConfigManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<ErrorReporter.Error> errors = new ArrayList<>();

    @Test
    public void tutorialStepsAreReadAndWalkedOnce() throws IOException {
        write("{\"phone\": {\"showHeader\": true, \"headerTitle\": \"Channels\", \"footerText\": \"Step %d of %d\","
                + " \"buttonText\": \"Next\", \"steps\": [{\"targetViewId\": \"channel_pager\", \"title\": \"Swipe\"},"
                + " {\"targetViewId\": \"channel_tabs\", \"title\": \"Tabs\", \"buttonText\": \"Done\"}]}}");
        ChannelTutorialConfigManager manager = newManager();

        OverlayConfig config = manager.getTutorialConfig().blockingFirst().get();

        assertTrue(config.showHeader);
        assertEquals("Channels", config.headerTitle);
        assertEquals(2, config.getStepCount());
        OverlayConfig.Step first = config.getStep();
        assertEquals("channel_pager", first.targetViewId);
        assertEquals("Next", first.buttonText);
        assertEquals("Step %d of %d", first.footerText);

        Bundle state = new Bundle();
        manager.onSaveInstanceState(state);
        ChannelTutorialConfigManager restored = newManager();
        restored.onRestoreInstanceState(state);
        OverlayConfig restoredConfig = restored.getTutorialConfig().blockingFirst().get();
        OverlayConfig.Step second = restoredConfig.getStep();
        assertEquals(1, second.index);
        assertEquals("Done", second.buttonText);
        assertNull(restoredConfig.getStep());
        // kept by the first manager: not read again
        assertSame(config, manager.getTutorialConfig().blockingFirst().get());
        assertTrue(errors.isEmpty());
    }

    @Test
    public void noTutorialWithoutAConfigForTheDevice() throws IOException {
        Optional<OverlayConfig> none = newManager(false).getTutorialConfig().blockingFirst();
        assertFalse(none.isPresent());

        write("{\"tablet\": {\"showHeader\": true}}");
        assertFalse(newManager().getTutorialConfig().blockingFirst().isPresent());
        assertTrue(errors.isEmpty());

        write("{\"phone\": {\"steps\": [{\"title\": \"no target\"}]}}");
        assertFalse(newManager().getTutorialConfig().blockingFirst().isPresent());
        assertEquals(1, errors.size());
        assertEquals("onboarding_channel_overview.json", errors.get(0).getFileName());
    }

    private ChannelTutorialConfigManager newManager() {
        return newManager(true);
    }

    /** @param downloaded whether the app resources are there (else the file manager has no file for any name) */
    private ChannelTutorialConfigManager newManager(boolean downloaded) {
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        downloaded && "getFontFile".equals(method.getName()) ? new File(folder.getRoot(), (String) args[0]) : null);
        ErrorReporter reporter = new ErrorReporter() {
            @Override
            public void reportError(Error error) {
                errors.add(error);
            }

            @Override
            public Observable<Error> errors() {
                return Observable.fromIterable(errors);
            }
        };
        return new ChannelTutorialConfigManager(RuntimeEnvironment.getApplication(), files, reporter);
    }

    private void write(String json) throws IOException {
        Files.write(new File(folder.getRoot(), "onboarding_channel_overview.json").toPath(),
                json.getBytes(StandardCharsets.UTF_8));
    }
}
