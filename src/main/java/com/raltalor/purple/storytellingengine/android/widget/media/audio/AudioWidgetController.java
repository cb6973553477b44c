/*
 * Links an audio widget model to its AudioPlayerView and carries out audio actions on it.
 * createView builds the player view with the engine's context. onAction reacts only to an
 * AudioAction whose media id equals this widget's. It needs a view to exist, then maps each
 * command to calls on the view and finally notifies the action's listeners.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidgetController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioWidgetController extends MediaWidgetController
{

    private static final Logger logger = LoggerFactory.getLogger(AudioWidgetController.class);

    public AudioWidgetController(final StorytellingEngine storytelling, final AudioWidgetModel audioWidget, final AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytelling, audioWidget, parent);
    }

    @Override
    protected View createView(final ViewGroup parent)
    {
        AudioPlayerView audioPlayerView = createAudioPlayerView(parent);
        return audioPlayerView;
    }

    protected AudioPlayerView createAudioPlayerView(final ViewGroup parent)
    {
        // The view is built with the engine manager's context and this controller, which it uses
        // to reach the model and log.
        final Context context = this.storytelling.getEngineManager().getContext();
        return new AudioPlayerView(context, this);
    }

    @Override
    public void onAction(BaseAction action)
    {
        if (action instanceof AudioAction)
        {
            AudioAction audioAction = (AudioAction) action;
            AudioWidgetModel widget = (AudioWidgetModel) this.widget;
            // The widget's own media id must be non-null here, since equals is called on it;
            // actions for other clips are ignored.
            if (widget.getMediaId().equals(audioAction.getMediaId()))
            {
                // Without a view there is nothing to control and the listeners are not notified
                // either.
                if (view != null)
                {
                    switch (audioAction.getAction())
                    {
                        case AudioAction.PLAY:
                        {
                            ((AudioPlayerView) view).startPlayback();
                            break;
                        }
                        // STOP is done as pause plus rewind rather than stopPlayback, so the
                        // player stays prepared and PLAY can restart it at once.
                        case AudioAction.STOP:
                        {
                            ((AudioPlayerView) view).pausePlayback();
                            ((AudioPlayerView) view).seekTo(0L);
                            break;
                        }
                        case AudioAction.PAUSE:
                        {
                            ((AudioPlayerView) view).pausePlayback();
                            break;
                        }
                        // REWIND only moves to the start and leaves the play or pause state as it
                        // was.
                        case AudioAction.REWIND:
                        {
                            ((AudioPlayerView) view).seekTo(0L);
                            break;
                        }
                    }
                    // Listeners are notified for any matching action with a view, even one whose
                    // command code matches no case.
                    action.notifyListeners();
                }
            }
        }
    }
}
