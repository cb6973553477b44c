package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * An audio player of a page document, driven by the page's audio actions and by its own controls.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private AudioPlayerView showPlayer(String id) throws Exception {
        File sound = new File(folder.getRoot(), "sound.mp3");
        Files.write(sound.toPath(), new byte[] {1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id,
                "<stage id=\"page\" width=\"400\" height=\"200\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"200\">"
                        + "<audio id=\"a1\" x=\"0\" y=\"0\" width=\"400\" height=\"60\" mediaURL=\"sound.mp3\""
                        + " autoPlay=\"false\" showControls=\"true\"/>"
                        + "</scene></stage>");
        AudioPlayerView player = PageHarness.find(engine.getView(), AudioPlayerView.class);
        assertNotNull("the page shows the audio player", player);
        PageHarness.await("the audio to be prepared", () -> player.getDuration() == 5000);
        return player;
    }

    private void run(int what) throws InterruptedException {
        AudioAction action = new AudioAction();
        action.setAction(what);
        action.setMediaId("a1");
        engine.getCurrentStage().runAction(action);
        PageHarness.await("the action to run", () -> true);
    }

    @Test
    public void theAudioActionsOfThePagePlayPauseAndRewindThePlayer() throws Exception {
        AudioPlayerView player = showPlayer("audio-actions");
        assertFalse(player.isPlaying());

        run(AudioAction.PLAY);
        PageHarness.await("playback", player::isPlaying);

        run(AudioAction.PAUSE);
        PageHarness.await("pause", () -> !player.isPlaying());

        run(AudioAction.PLAY);
        PageHarness.await("playback again", player::isPlaying);
        run(AudioAction.STOP);
        PageHarness.await("stop", () -> !player.isPlaying());
        assertEquals(0, player.getCurrentProgress());
    }

    @Test
    public void thePlayButtonOfTheControlsTogglesPlayback() throws Exception {
        AudioPlayerView player = showPlayer("audio-controls");
        View button = player.findViewById(R.id.playPauseButton);
        assertNotNull("the controls are shown", button);

        button.performClick();
        assertTrue(player.isPlaying());
        button.performClick();
        assertFalse(player.isPlaying());
    }
}
