package com.raltalor.purple.android.app.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.WebView;

import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Background audio for web pages: the page's {@code _media} calls reach the bound audio service, which loads the
 * url and plays it, and the page is told each status change.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAudioTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;

    private KioskBackendServer server;

    private ServiceController<DefaultBackgroundAudioService> serviceController;

    private DefaultBackgroundAudioService service;

    private WebView webView;

    private MediaJavaScriptInterface media;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        File content = folder.newFolder("server");
        byte[] audio = new byte[200 * 1024];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        Files.write(new File(content, "song.mp3").toPath(), audio);
        server = new KioskBackendServer(content).start();

        serviceController = Robolectric.buildService(DefaultBackgroundAudioService.class).create();
        service = serviceController.get();
        IBinder binder = service.onBind(new Intent(application, DefaultBackgroundAudioService.class));
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DefaultBackgroundAudioService.class), binder);

        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(page);
        page.setContentView(webView);
        media = new MediaJavaScriptInterface(application, webView);
        idle();
    }

    @After
    public void tearDown() {
        media.close();
        serviceController.destroy();
        server.stop();
    }

    @Test
    public void startAndPauseFromThePageChangeTheStatusAndThePageIsTold() throws Exception {
        media.hasStatusListeners(true);
        media.startAudio("Interview", server.url() + "song.mp3");
        String playing = awaitPageCall("\"state\":\"PLAYING\"");
        assertTrue(playing, playing.startsWith("window.purple.media._notifyStatusUpdate("));
        assertTrue(playing, playing.contains("\"title\":\"Interview\""));
        assertTrue(playing, playing.contains("\"url\":\"" + server.url() + "song.mp3\""));

        media.pauseAudio();
        String paused = awaitPageCall("\"state\":\"READY\"");
        assertTrue(paused, paused.contains("\"title\":\"Interview\""));

        media.resumeAudio();
        awaitPageCall("\"state\":\"PLAYING\"");
    }

    @Test
    public void aUrlTheServerDoesNotHaveEndsInAnErrorStatus() throws Exception {
        media.hasStatusListeners(true);
        media.startAudio("Missing", server.url() + "missing.mp3");
        String error = awaitPageCall("\"state\":\"ERROR\"");
        assertTrue(error, error.contains("\"error\":{\"type\":0"));
    }

    @Test
    public void theServiceDoesNotPlayWithoutAudioFocus() throws Exception {
        ShadowAudioManager audioManager = shadowOf((AudioManager) application.getSystemService(
                android.content.Context.AUDIO_SERVICE));
        audioManager.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        media.hasStatusListeners(true);
        media.startAudio("Interview", server.url() + "song.mp3");
        String ready = awaitPageCall("\"state\":\"READY\"");
        assertTrue(ready, ready.contains("\"title\":\"Interview\""));
    }

    private final List<String> seen = new ArrayList<>();

    /** Runs the main looper until the page got a call containing the text; returns that call. */
    private String awaitPageCall(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            String last = shadowOf(webView).getLastEvaluatedJavascript();
            if (last != null && !seen.contains(last)) {
                seen.add(last);
            }
            for (String call : seen) {
                if (call.contains(text)) {
                    seen.clear();
                    return call;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The page was not told " + text + "; calls seen: " + seen);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
