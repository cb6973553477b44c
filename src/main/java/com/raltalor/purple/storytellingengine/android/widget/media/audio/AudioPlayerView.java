/*
 * Plays one audio file through an Android MediaPlayer and draws optional play/pause, seek bar and
 * time controls for it. Loading is asynchronous: applyPlaying builds a player and starts preparing
 * it. A start request made before onPrepared is remembered in playWhenReady and carried out there.
 * While playing, a self-rescheduling handler message refreshes the seek bar and time labels about
 * once a second. Touching the seek bar suspends that loop until the touch ends. The flags
 * prepared, playWhenReady, seeking and the inherited wasStarted are shared by the listener
 * callbacks and the playback methods, and most methods do nothing until prepared is true.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltalor.purple.storytellingengine.android.ResourceIds;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaPlayerView;

import java.util.Formatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayerView extends MediaPlayerView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, WidgetView<AudioWidgetModel, AudioWidgetController>
{

    private static final Logger logger = LoggerFactory.getLogger(AudioPlayerView.class);

    /**
     * What code of the handler message that drives the progress refresh loop.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 0x14;

    // Controls
    private ImageButton playPauseButton;

    private SeekBar seekBar;

    private TextView endTimeText;

    private TextView currentTimeText;

    private StringBuilder timeBuilder;

    private Formatter timeFormatter;

    // Playback, foreground and state
    private boolean playWhenReady;

    /**
     * True while the user drags the seek bar; it stops the progress loop and getProgress from
     * overwriting the thumb.
     */
    private boolean seeking;

    private MediaPlayer mediaPlayer;

    private Drawable foregroundDrawable;

    /**
     * Set in onPrepared and cleared in release; guards every call that needs a prepared player.
     */
    private boolean prepared;

    private final Handler handler2;

    private final AudioWidgetController audioController;

    public AudioPlayerView(Context context, AudioWidgetController audioController)
    {
        super(context, audioController);
        this.audioController = audioController;
        // The handler calls back into this view, so queued messages arrive in handleMessage.
        this.handler2 = new Handler(this);
    }

    @Override
    protected void applyPlaying(boolean playing)
    {
        // A new player is made on each call and all three listeners point back to this view before
        // preparing starts.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);

        mediaPlayer.setLooping(loop);

        try
        {
            mediaPlayer.setDataSource(mediaFilePath);
            // prepareAsync returns at once; onPrepared or onError follows later.
            mediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            // A failure to open the file is reported to both the class logger and the storytelling
            // log, tagged with the widget id.
            logger.error("Could not open file {} for playback.", mediaFilePath, e);
            final StorytellingLog.LogMessage message = StorytellingLog.LogMessage
                    .builder(((AudioWidgetModel) audioController.getWidget()).getId())
                    .level(StorytellingLog.LogMessage.LogLevel.WARN)
                    .message("Could not open file %s for playback: %s", mediaFilePath, e)
                    .build();
            audioController.getStorytelling().getLog().log(message);
        }
    }

    @Override
    protected void startPlayback()
    {
        // Clears the completion mark set by onCompletion, so playFromStart works again after an
        // explicit start.
        wasStarted = false;
        if (prepared && mediaPlayer != null)
        {
            mediaPlayer.start();
            updatePlayPauseIcon();
            handler2.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
        }
        else
        {
            // Not ready yet, so onPrepared will call this method again once loading ends.
            playWhenReady = true;
        }
    }

    @Override
    protected void playFromStart()
    {
        // wasStarted is set when playback has run to its end, so a finished clip is not restarted
        // here.
        if (wasStarted)
        {
            logger.debug("Cannot resume audio {}, already completed", getModel());
            return;
        }
        startPlayback();
    }

    @Override
    protected void pausePlayback()
    {
        // Clearing this cancels any start that is still waiting on onPrepared.
        playWhenReady = false;
        if (!prepared)
        {
            return;
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void stopPlayback()
    {
        playWhenReady = false;
        if (!prepared || mediaPlayer == null)
        {
            return;
        }

        try
        {
            // Stops the progress loop before rewinding so it cannot redraw the old position.
            handler2.removeMessages(MESSAGE_UPDATE_PROGRESS);
        }
        catch (IllegalArgumentException e)
        {
            logger.warn("Handler for audio progress already removed.");
        }

        if (mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
        }
        // Rewinds to the start without releasing the player, so it can be started again without
        // preparing again.
        mediaPlayer.seekTo(0);
    }

    @Override
    protected void release()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.reset();
            mediaPlayer = null;
        }
        // With prepared false, the guarded methods return early until a new player is prepared.
        prepared = false;
    }

    @Override
    public boolean handleMessage(Message message)
    {
        switch (message.what)
        {
            case MESSAGE_UPDATE_PROGRESS:
            {
                try
                {
                    int pos = getProgress();

                    if (!seeking && isPlaying())
                    {
                        // Reschedules on the next whole second of playback: at position 2300 ms
                        // the delay is 1000 - 300 = 700 ms. The loop ends on its own when playback
                        // stops or the user starts seeking.
                        handler2.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, 1000 - (pos % 1000));
                    }
                }
                catch (IllegalStateException e)
                {
                    logger.warn("Error while calculating progress. This is not necessary harmful as the " +
                            "media player might have gone away in the meantime, so you may safely ignore this warning.", e);
                }
                break;
            }
        }

        // The base class still gets every message, including this one.
        return super.handleMessage(message);
    }

    @Override
    public long getDuration()
    {
        if (prepared && mediaPlayer != null)
        {
            return mediaPlayer.getDuration();
        }
        else
        {
            // Zero stands in for an unknown length until the player is prepared.
            return 0;
        }
    }

    @Override
    public void seekTo(long i)
    {
        if (prepared && mediaPlayer != null)
        {
            // MediaPlayer only accepts int positions, so clamp larger values
            int intI = (i > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)i;
            mediaPlayer.seekTo(intI);
        }
    }

    public boolean isPlaying()
    {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    protected void showControls()
    {
        // Despite its name, this inflates the controller layout and wires its buttons, seek bar
        // and labels.
        cancelScheduledStart();
    }

    @Override
    protected void hideControls()
    {
        // Drops every child view, including the inflated controls.
        removeAllViews();
    }

    @Override
    protected long getCurrentProgress()
    {
        if (!prepared)
        {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    // MediaPlayer.OnPreparedListener

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        logger.debug("onPrepared[mp={}", mp);
        prepared = true;

        if (playWhenReady)
        {
            startPlayback();
        }
    }

    // MediaPlayer.OnCompletionListener

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        logger.debug("onCompletion[mp={}", mp);
        wasStarted = true;

        if (showControls)
        {
            showEndState();
        }
    }

    // MediaPlayer.OnErrorListener

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        logger.error("Error while initialising or playing media file: [what={}, extra={}]", what, extra);

        // The error text is built from the framework's what and extra codes through the inherited
        // describe helpers.
        showLoadError(String.format("%s, %s", describeError(what), describeMediaError(extra)));

        release();

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    // OnSeekBarChangeListener

    @Override
    public void onStartTrackingTouch(SeekBar bar)
    {
        seeking = true;
        // Cancels any pending refresh so the thumb does not jump back while the user drags it.
        handler2.removeMessages(MESSAGE_UPDATE_PROGRESS);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
    {
        if (!fromuser || !prepared)
        {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            return;
        }

        long duration = this.mediaPlayer.getDuration();
        // The seek bar runs from 0 to 1000, so progress is per-mille of the duration: a 180,000 ms
        // clip at progress 250 seeks to 45,000 ms, shown as 00:45.
        long newposition = (duration * progress) / 1000L;
        this.mediaPlayer.seekTo((int) newposition);
        if (currentTimeText != null)
        {
            currentTimeText.setText(formatTime((int) newposition));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar)
    {
        seeking = false;
        // Called once at once to redraw the bar and labels at the new position before the loop
        // resumes.
        getProgress();
        updatePlayPauseIcon();
        handler2.sendEmptyMessage(MESSAGE_UPDATE_PROGRESS);
    }

    // Controls

    @Override
    public void onClick(View view)
    {
        if (view.getId() == ResourceIds.ControlIds.playPauseButton)
        {
            if (isPlaying())
            {
                pausePlayback();
            }
            else
            {
                // Before the player is prepared, isPlaying is false, so a click here queues a
                // start for onPrepared.
                startPlayback();
            }
            updatePlayPauseIcon();
        }
    }

    public AudioWidgetController getAudioController()
    {
        return audioController;
    }

    @Override
    public AudioWidgetModel getModel()
    {
        return (AudioWidgetModel) audioController.getWidget();
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable)
    {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Override
    public Drawable getForegroundDrawable()
    {
        return foregroundDrawable;
    }

    private void cancelScheduledStart()
    {
        LayoutInflater inflate = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflate.inflate(ResourceIds.LayoutIds.view_media_controller, this,
                true);

        playPauseButton = (ImageButton) findViewById(ResourceIds.ControlIds.playPauseButton);
        if (playPauseButton != null)
        {
            playPauseButton.requestFocus();
            playPauseButton.setOnClickListener(this);
        }

        seekBar = (SeekBar) findViewById(ResourceIds.ControlIds.seekBar);
        if (seekBar != null)
        {
            seekBar.setOnSeekBarChangeListener(this);
            // A fixed range of 1000 steps gives a resolution independent of clip length;
            // getProgress and onProgressChanged both scale against it.
            seekBar.setMax(1000);
        }

        endTimeText = (TextView) findViewById(ResourceIds.ControlIds.endTimeText);
        currentTimeText = (TextView) findViewById(ResourceIds.ControlIds.currentTimeText);
        timeBuilder = new StringBuilder();
        // The formatter writes into timeBuilder, which formatTime empties before each use.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    private String formatTime(int positionInMillis)
    {
        int totalSeconds = positionInMillis / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        // Example: 3,725,000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, formatted as
        // 1:02:05. A 65,000 ms value has no hours and gives 01:05.
        int hours = totalSeconds / 3600;

        // Without this reset each call would append to the text of the previous one.
        timeBuilder.setLength(0);
        if (hours > 0)
        {
            return timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            return timeFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private int getProgress()
    {
        if (mediaPlayer == null || seeking || !prepared)
        {
            // Zero means nothing was drawn; the seek bar and labels keep their current state.
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (seekBar != null)
        {
            if (duration > 0)
            {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }

        if (endTimeText != null)
        {
            endTimeText.setText(formatTime(duration));
        }

        if (currentTimeText != null)
        {
            currentTimeText.setText(formatTime(position));
        }
        return position;
    }

    private void showEndState()
    {
        if (!prepared)
        {
            return;
        }

        // At the end, the current time shows the full duration and the button shows play again.
        currentTimeText.setText(formatTime(mediaPlayer.getDuration()));
        playPauseButton.setImageResource(android.R.drawable.ic_media_play);
    }

    private void updatePlayPauseIcon()
    {
        if (playPauseButton == null)
        {
            return;
        }
        if (isPlaying())
        {
            playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
        }
        else
        {
            playPauseButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    public AudioWidgetController getController()
    {
        return getAudioController();
    }
}
