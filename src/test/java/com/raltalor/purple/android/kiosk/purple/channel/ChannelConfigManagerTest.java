package com.raltalor.purple.android.kiosk.purple.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;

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
 * The channel layout from the app resources' channel_configs.json (phone, both orientations), kept for the next
 * call and across a saved state; a broken file falls back to the defaults and is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChannelConfigManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<ErrorReporter.Error> errors = new ArrayList<>();

    @Test
    public void channelLayoutIsReadFromTheAppResourcesAndKept() throws IOException {
        write("{\"tablet\": {\"portrait\": {\"teaserWidth\": 900}},"
                + " \"phone\": {\"portrait\": {\"multiColumn\": false, \"teaserWidth\": 320, \"teaserHeight\": 200},"
                + " \"landscape\": {\"multiColumn\": true, \"teaserWidth\": 480}}}");
        ChannelConfigManager manager = newManager();

        ChannelConfigPair config = manager.getChannelConfig().blockingFirst();

        assertFalse(config.getPortrait().multiColumn);
        assertEquals(320, config.getPortrait().teaserWidth);
        assertEquals(200, config.getPortrait().teaserHeight);
        assertTrue(config.getLandscape().multiColumn);
        assertEquals(480, config.getLandscape().teaserWidth);
        // kept: the file is not read again
        new File(folder.getRoot(), "channel_configs.json").delete();
        assertSame(config, manager.getChannelConfig().blockingFirst());

        Bundle state = new Bundle();
        manager.onSaveInstanceState(state);
        ChannelConfigManager restored = newManager();
        restored.onRestoreInstanceState(state);
        assertEquals(480, restored.getChannelConfig().blockingFirst().getLandscape().teaserWidth);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void brokenOrMissingFileGivesTheDefaults() throws IOException {
        int defaultWidth = ChannelConfig.createDefaults(false).getPortrait().teaserWidth;

        assertEquals(defaultWidth, newManager().getChannelConfig().blockingFirst().getPortrait().teaserWidth);
        assertEquals(1, errors.size());

        write("{\"phone\": [");
        assertEquals(defaultWidth, newManager().getChannelConfig().blockingFirst().getPortrait().teaserWidth);
        assertEquals(2, errors.size());
        assertEquals("channel_configs.json", errors.get(1).getFileName());
    }

    private ChannelConfigManager newManager() {
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(folder.getRoot(), (String) args[0]) : null);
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
        return new ChannelConfigManager(RuntimeEnvironment.getApplication(), files, reporter);
    }

    private void write(String json) throws IOException {
        Files.write(new File(folder.getRoot(), "channel_configs.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
