package com.raltalor.purple.android.app.audio;

import com.google.android.exoplayer2.Player;

/**
 * A {@link Player.EventListener} to extend with only the callbacks a listener needs (the others do nothing).
 */
public abstract class PlayerEventListener implements Player.EventListener {
}
