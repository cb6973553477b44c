package com.raltalor.purple.storytellingengine.android.widget.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;
import com.raltalor.purple.storytellingengine.android.widget.SignalOutput;
import com.raltalor.purple.storytellingengine.android.widget.text.TextContentOffset;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * A video widget of a page document: it plays on the page (on the ExoPlayer stand-in, which reads the length of the
 * MP4 file written here), moves to the full-screen player and back, and follows a media-time signal.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    private Activity activity;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private void writeClip(String name, int durationMs) throws IOException {
        Files.write(new File(folder.getRoot(), name).toPath(), clip(durationMs));
    }

    /** An MP4 file of the given length: its file type box and a movie box with the movie header. */
    public static byte[] clip(int durationMs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(20);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isom");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0); // version 0, flags
        out.writeInt(0); // creation time
        out.writeInt(0); // modification time
        out.writeInt(600); // time scale
        out.writeInt(durationMs * 600 / 1000);
        out.write(new byte[80]); // rate, volume, matrix, next track
        out.write(new byte[256]); // media data
        return bytes.toByteArray();
    }

    private <T extends View> T showPage(String id, String video, Class<T> viewType) throws Exception {
        writeClip("clip.mp4", 2000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id,
                "<stage id=\"page\" width=\"400\" height=\"300\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"300\">" + video + "</scene></stage>");
        T view = PageHarness.find(engine.getView(), viewType);
        assertNotNull("the page shows the video", view);
        return view;
    }

    private static ExoPlayerView exoPlayer(View videoView) {
        return PageHarness.find(videoView, ExoPlayerView.class);
    }

    @Test
    public void anAutoPlayVideoPlaysOnItsPageUntilItEnds() throws Exception {
        VideoPlayerView player = showPage("video-play",
                "<video id=\"v1\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" mediaURL=\"clip.mp4\" autoPlay=\"true\""
                        + " showControls=\"true\"/>", VideoPlayerView.class);

        PageHarness.await("playback", () -> player.isPlaying() && exoPlayer(player).getCurrentPosition() > 0);
        assertEquals("the length of the file", 2000, player.getDuration());

        View playPause = player.findViewById(R.id.video_play_pause);
        playPause.performClick();
        assertFalse("the controls pause the video", player.isPlaying());
        playPause.performClick();
        assertTrue(player.isPlaying());

        PageHarness.await("the end of the video", player::isCompleted);
        assertFalse("a video that doesn't loop stops at its end", player.isPlaying());
    }

    @Test
    public void theWindowModeButtonPlaysTheVideoInFullScreenAndBackOnThePage() throws Exception {
        VideoPlayerView player = showPage("video-fullscreen",
                "<video id=\"v2\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" mediaURL=\"clip.mp4\" autoPlay=\"true\""
                        + " showControls=\"true\" allowWindowModeToggle=\"true\" stopBehavior=\"stayFullscreen\"/>",
                VideoPlayerView.class);
        PageHarness.await("playback", () -> exoPlayer(player).getCurrentPosition() >= 500);

        player.findViewById(R.id.video_fullscreen_toggle).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the full-screen player is started", started);
        assertEquals(10, started.requestCode);
        assertEquals(FullscreenVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("v2", started.intent.getStringExtra("mediaId"));

        ActivityController<FullscreenVideoActivity> fullscreen =
                Robolectric.buildActivity(FullscreenVideoActivity.class, started.intent).setup();
        ExoPlayerView fullscreenPlayer = PageHarness.find(fullscreen.get().getWindow().getDecorView(),
                ExoPlayerView.class);
        assertTrue("it continues where the page stopped", fullscreenPlayer.getCurrentPosition() >= 500);
        PageHarness.await("playback in full screen", () -> fullscreenPlayer.getCurrentPosition() >= 1000);

        fullscreen.get().findViewById(R.id.video_fullscreen_toggle).performClick();
        ShadowActivity fullscreenShadow = shadowOf(fullscreen.get());
        assertTrue(fullscreen.get().isFinishing());
        assertEquals(Activity.RESULT_OK, fullscreenShadow.getResultCode());
        Intent result = fullscreenShadow.getResultIntent();
        assertTrue(result.getBooleanExtra("isPlaying", false));

        engine.getCurrentStage().onActivityResult(10, Activity.RESULT_OK, result);
        PageHarness.await("playback back on the page", player::isPlaying);
        assertTrue("the page continues where full screen stopped", exoPlayer(player).getCurrentPosition() >= 1000);
    }

    @Test
    public void aLoopingVideoStartsAgainAtItsEnd() throws Exception {
        VideoPlayerView player = showPage("video-loop",
                "<video id=\"v4\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" mediaURL=\"clip.mp4\" autoPlay=\"true\""
                        + " loop=\"true\"/>", VideoPlayerView.class);
        PageHarness.await("playback near the end", () -> exoPlayer(player).getCurrentPosition() >= 1900);

        PageHarness.await("playback from the start again", () -> exoPlayer(player).getCurrentPosition() < 1000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aVideoThatEntersFullScreenAtItsStartComesBackToItsStartWhenTheFullScreenPlayerLeavesAtItsEnd()
            throws Exception {
        VideoPlayerView player = showPage("video-behaviour",
                "<video id=\"v5\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" mediaURL=\"clip.mp4\" autoPlay=\"true\""
                        + " startBehavior=\"enterFullscreen\" stopBehavior=\"leaveFullscreen\""
                        + " fullscreenOrientation=\"landscape\"/>", VideoPlayerView.class);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("starting playback opens the full-screen player", started);
        ActivityController<FullscreenVideoActivity> fullscreen =
                Robolectric.buildActivity(FullscreenVideoActivity.class, started.intent).setup();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                fullscreen.get().getRequestedOrientation());

        PageHarness.await("the full-screen player to close at the end", () -> fullscreen.get().isFinishing());
        Intent result = shadowOf(fullscreen.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("isCompleted", false));
        assertFalse(result.getBooleanExtra("isPlaying", true));

        engine.getCurrentStage().onActivityResult(10, Activity.RESULT_OK, result);
        PageHarness.await("the page's video to be loaded again", () -> true);
        assertFalse("back on the page the video waits", player.isPlaying());
        assertEquals("at its start", 0, exoPlayer(player).getCurrentPosition());
    }

    @Test
    public void aVideoBoundToTheMediaTimeSignalShowsTheTimeTheSignalGives() throws Exception {
        ScrollytellingVideoView video = showPage("video-signal",
                "<video id=\"v3\" x=\"0\" y=\"0\" width=\"400\" height=\"300\" mediaURL=\"clip.mp4\">"
                        + "<binding property=\"currentMediaTime\" outputId=\"text-1\""
                        + " expression=\"contentOffsetRel * duration\"/></video>", ScrollytellingVideoView.class);
        PageHarness.await("the length of the video", () -> video.getDuration() == 2000);

        SignalOutput text = new SignalOutput() { };
        text.setOutputId("text-1");
        TextContentOffset offset = new TextContentOffset(text);
        offset.setContentOffsetMin(0);
        offset.setContentOffsetMax(400);
        offset.setContentOffsetAbs(300);
        offset.computeContentOffsetRel();
        engine.getActionListener().dispatch(offset);

        assertEquals(1500, exoPlayer(video).getCurrentPosition());
        assertFalse("the signal moves the video, it doesn't play by itself", exoPlayer(video).getPlayWhenReady());
    }
}
