/*
 * A plain data action that names an audio clip and one of four playback commands, given as the int
 * codes below. The audio widget controller reads it when the action is dispatched. Setting the
 * media id also sets the inherited name, so the two stay equal. Two actions are equal only if they
 * are the same class, equal in the base action, and have the same command and media id.
 */
package com.raltalor.purple.storytellingengine.android.widget.media.audio;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class AudioAction extends BaseAction
{

    public static final int PLAY = 1;

    public static final int STOP = 2;

    public static final int PAUSE = 3;

    public static final int REWIND = 4;

    protected String mediaId;

    protected int action;

    public String getMediaId()
    {
        return this.mediaId;
    }

    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
        // Keeps the inherited name in step with the media id, so the action is named after the
        // clip it controls.
        this.name = mediaId;
    }

    public int getAction()
    {
        return this.action;
    }

    public void setAction(int action)
    {
        this.action = action;
    }

    @Override
    public boolean isInteractive()
    {
        // Audio actions run without user input.
        return false;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        AudioAction that = (AudioAction) o;

        if (action != that.action)
        {
            return false;
        }
        if (mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (mediaId != null ? mediaId.hashCode() : 0);
        result = 31 * result + action;
        return result;
    }
}
