/*
 * Builds the media-style notification for background audio, picking its buttons from the current
 * state of a media session. On Android O and later, buildNotification first makes sure the "AUDIO"
 * channel exists. It then reads the playback state through a controller for the given token, adds
 * pause or resume followed by stop, and links the session to a MediaStyle. The action objects and
 * the stop intent are created once per builder and reused on every call.
 */
package com.raltalor.purple.android.app.audio

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.media.app.NotificationCompat.MediaStyle
import android.support.v4.media.session.MediaButtonReceiver
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.raltalor.purple.android.app.purple.R

class AudioNotificationBuilder(private val context: Context) {

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Sends ACTION_PLAY through the media button receiver, so the session's callback handles the
     * tap like a hardware play key.
     */
    private val resumeAction = NotificationCompat.Action(
        R.drawable.exo_notification_play,
        context.getString(R.string.resume),
        MediaButtonReceiver.buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_PLAY
        )
    )

    private val pauseAction = NotificationCompat.Action(
        R.drawable.exo_notification_pause,
        context.getString(R.string.pause),
        MediaButtonReceiver.buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_PAUSE
        )
    )

    private val stopAction = NotificationCompat.Action(
        R.drawable.exo_notification_stop,
        context.getString(R.string.stop),
        MediaButtonReceiver.buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_STOP
        )
    )

    /**
     * Used both as the MediaStyle cancel button and as the delete intent, so swiping the
     * notification away also stops playback.
     */
    private val stopPendingIntent =
        MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP)

    fun buildNotification(
        status: BackgroundAudioService.Status,
        sessionToken: MediaSessionCompat.Token
    ): Notification {
        // Checked on every build, so the channel is recreated if it was deleted; the channel must
        // exist before a notification can be posted to it on O and later.
        if (shouldCreateNowPlayingChannel()) {
            createNowPlayingChannel()
        }

        // A new controller is made per call, so the state reflects the session at build time.
        val controller = MediaControllerCompat(context, sessionToken)
        val playbackState = controller.playbackState

        val builder = NotificationCompat.Builder(context, "AUDIO")

        // Pause while playing or buffering, otherwise offer resume if the session allows playing
        when (playbackState.state) {
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> builder.addAction(pauseAction)
            else -> if (playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
                playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
                playbackState.state == PlaybackStateCompat.STATE_PAUSED
            ) {
                // Because && binds tighter than ||, ACTION_PLAY alone is enough, while
                // ACTION_PLAY_PAUSE only counts in STATE_PAUSED; if neither holds, only stop is
                // shown.
                builder.addAction(resumeAction)
            }
        }

        // Stop is always added last, so it comes after pause or resume in action order.
        builder.addAction(stopAction)

        // Compact-view indices refer to actions in the order they were added above.
        val mediaStyle = MediaStyle()
            .setCancelButtonIntent(stopPendingIntent)
            .setMediaSession(sessionToken)
            .setShowActionsInCompactView(0, 1)
            .setShowCancelButton(true)

        // setOnlyAlertOnce keeps repeated rebuilds for state changes from alerting again.
        return builder.setContentIntent(controller.sessionActivity)
            .setContentTitle(status.title)
            .setDeleteIntent(stopPendingIntent)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.ic_launcher)
            .setStyle(mediaStyle)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    /**
     * Notification channels exist only from API 26 (O), so earlier versions skip this step
     * entirely.
     */
    private fun shouldCreateNowPlayingChannel() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !nowPlayingChannelExists()

    private fun nowPlayingChannelExists() =
        notificationManager.getNotificationChannel("AUDIO") != null

    /**
     * The id "AUDIO" must match the channel id given to the builder; IMPORTANCE_LOW shows the
     * notification without sound.
     */
    private fun createNowPlayingChannel() {
        NotificationChannel(
            "AUDIO",
            context.getString(R.string.notification_channels_audio_android),
            NotificationManager.IMPORTANCE_LOW
        ).also {
            notificationManager.createNotificationChannel(it)
        }
    }
}
