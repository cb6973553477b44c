/*
 * Runs audio playback as an Android service. Bound clients call the start, pause, resume, stop and
 * seek methods; these drive an ExoPlayer wrapped in AudioFocusExoPlayerDecorator, which
 * MediaSessionConnector also links to a media session. Player state changes and errors become a
 * Status value, and its setter pushes only changed values to the subject behind statusUpdates,
 * while progressUpdates polls the player's position. A controller callback on the same session
 * watches its playback state. It promotes the service to the foreground with a notification and
 * registers the becoming-noisy receiver, then demotes the service when playback leaves the active
 * states.
 */
package com.raltalor.purple.android.app.audio

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.media.AudioAttributesCompat
import android.support.v4.media.session.MediaButtonReceiver
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import mu.KLogging

import okhttp3.OkHttpClient

class DefaultBackgroundAudioService : Service(), BackgroundAudioService {
    companion object : KLogging() {
        /**
         * These strings are the values written to Status.state by the player listener below.
         */
        const val PLAYBACK_STATE_NONE = "NONE"
        const val PLAYBACK_STATE_LOADING = "LOADING"
        const val PLAYBACK_STATE_READY = "READY"
        const val PLAYBACK_STATE_PLAYING = "PLAYING"
        const val PLAYBACK_STATE_ERROR = "ERROR"
        const val PROGRESS_UPDATE_RATE_MILLIS = 500L

        /**
         * Builds an explicit intent that names this service class, for starting or binding it.
         */
        fun createStartIntent(context: Context) = Intent(context, DefaultBackgroundAudioService::class.java)
    }

    /**
     * Passed to the audio focus decorator, together with the AudioManager, when the lazy player is
     * first built.
     */
    private val audioAttributes = AudioAttributesCompat.Builder()
            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
            .build()

    private lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var mediaController: MediaControllerCompat
    private lateinit var notificationBuilder: AudioNotificationBuilder
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var becomingNoisyReceiver: BecomingNoisyReceiver
    /**
     * Records whether startForeground was called, so the inactive branch of the callback demotes
     * the service and handles the notification only once.
     */
    private var isForegroundService: Boolean = false

    override fun onCreate() {
        super.onCreate()

        // Wraps this app's own launch intent, so tapping the session's UI opens the app.
        val sessionServiceIntent = packageManager?.getLaunchIntentForPackage(packageName)
                .let { PendingIntent.getActivity(this, 0, it, 0) }
        mediaSession = MediaSessionCompat(this, "MusicService").apply {
            setSessionActivity(sessionServiceIntent)
            isActive = true
        }
        // A controller on the service's own session lets the service observe the playback state
        // that the connector publishes.
        mediaController = MediaControllerCompat(this, mediaSession).apply {
            registerCallback(MediaControllerCallback())
        }
        notificationBuilder = AudioNotificationBuilder(this)
        notificationManager = NotificationManagerCompat.from(this)
        // The receiver builds its own controller from the session token, so it can pause playback
        // through the session.
        becomingNoisyReceiver = BecomingNoisyReceiver(this, mediaSession.sessionToken)
        mediaSessionConnector = MediaSessionConnector(mediaSession).apply {
            // This is the first access to exoPlayer, so the lazy player, its decorator and its
            // listener are built here.
            setPlayer(exoPlayer, null)
        }
    }

    /**
     * Bound clients receive LocalBinder, which hands them this instance directly.
     */
    override fun onBind(intent: Intent?): IBinder = localBinder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Media-button intents delivered through startService are forwarded to the session, and
        // the connector turns them into player calls.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        // The service ends when the app's task is removed from recents.
        stopSelf()
    }

    override fun onDestroy() {
        mediaSession.isActive = false
        mediaSession.release()
        exoPlayer.stop()
    }

    /**
     * Built once, on first access, around a SimpleExoPlayer with default renderers, track selector
     * and load control.
     */
    private val exoPlayer: ExoPlayer by lazy {
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        AudioFocusExoPlayerDecorator(audioAttributes, audio,
                ExoPlayerFactory.newSimpleInstance(this, DefaultRenderersFactory(this), DefaultTrackSelector(), DefaultLoadControl()))
                .apply {
                    addListener(object : PlayerEventListener() {
                        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                            logger.debug(DefaultBackgroundAudioServiceEAClosure(playWhenReady, playbackState))
                            val newState = when (playbackState) {
                                // Idle while a URL is still set is reported as an error
                                Player.STATE_IDLE -> if (currentStatus.url == null) {
                                    currentStatus.copy(title = null, url = null, state = PLAYBACK_STATE_NONE, error = null)
                                } else {
                                    currentStatus.copy(state = PLAYBACK_STATE_ERROR)
                                }
                                Player.STATE_BUFFERING -> currentStatus.copy(state = PLAYBACK_STATE_LOADING)
                                // READY splits on playWhenReady. pauseAudio therefore shows READY,
                                // and resumeAudio shows PLAYING once the player is ready.
                                Player.STATE_READY -> if (playWhenReady) {
                                    currentStatus.copy(state = PLAYBACK_STATE_PLAYING)
                                } else {
                                    currentStatus.copy(state = PLAYBACK_STATE_READY)
                                }
                                Player.STATE_ENDED -> currentStatus.copy(state = PLAYBACK_STATE_READY)
                                else -> currentStatus.copy(title = null, url = null, state = PLAYBACK_STATE_NONE, error = null)
                            }
                            // Clearing playWhenReady at the end makes resumeAudio set it again
                            // before playing resumes. The repeated ENDED callback maps to the same
                            // READY status, which the setter drops as unchanged.
                            if (playbackState == Player.STATE_ENDED) {
                                exoPlayer.playWhenReady = false
                            }
                            currentStatus = newState
                        }

                        override fun onPlayerError(error: ExoPlaybackException) {
                            logger.warn(DefaultBackgroundAudioServiceEAClosure2(error))
                            // Takes the typed cause for each error type, so the message comes from
                            // the underlying exception. Other types use the ExoPlaybackException's
                            // own message, and a missing message becomes an empty string.
                            val throwableMessage = when (error.type) {
                                ExoPlaybackException.TYPE_SOURCE -> error.sourceException
                                ExoPlaybackException.TYPE_RENDERER -> error.rendererException
                                ExoPlaybackException.TYPE_UNEXPECTED -> error.unexpectedException
                                else -> error
                            }.message ?: ""
                            // Title and URL are kept, so subscribers still know which item failed.
                            // The idle mapping above also keeps this error while the URL is set.
                            currentStatus = currentStatus.copy(
                                    state = PLAYBACK_STATE_ERROR,
                                    error = BackgroundAudioService.PlaybackError(error.type, throwableMessage)
                            )
                        }
                    })
                }
    }

    private val localBinder = LocalBinder()
    /**
     * Replays the latest status to each new subscriber. It starts empty, so the initial Status is
     * never emitted until the first change.
     */
    private val playbackStateSubject = BehaviorSubject.create<BackgroundAudioService.Status>()
    private var currentStatus = BackgroundAudioService.Status()
    /**
     * Values are compared with !=, so repeated callbacks that map to the same status emit nothing.
     */
    private set(value) {
        if (value != field) {
            field = value
            playbackStateSubject.onNext(currentStatus)
        }
    }

    /**
     * Returns the service itself, so bound clients call its methods directly.
     */
    inner class LocalBinder : Binder(), BackgroundAudioService.Binder {
        override fun getService() = this@DefaultBackgroundAudioService
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.let {
                when (it.state) {
                    // Each active state re-posts the notification from currentStatus through
                    // startForeground, so the notification refreshes on every such change.
                    PlaybackStateCompat.STATE_PAUSED,
                    PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.STATE_BUFFERING -> {
                        becomingNoisyReceiver.register()
                        val notification = notificationBuilder.buildNotification(currentStatus, mediaSession.sessionToken)
                        // The same id is used with notify below, so the notification is replaced
                        // in place and not duplicated.
                        startForeground(45881, notification)
                        isForegroundService = true
                    }
                    else -> {
                        becomingNoisyReceiver.unregister()
                        // The receiver is always unregistered, but the notification is handled
                        // only on the first transition out of the foreground.
                        if (isForegroundService) {
                            // Passing false keeps the notification, so a paused or stopped session
                            // leaves a dismissable notification. STATE_NONE removes it.
                            stopForeground(false)

                            if (it.state != PlaybackStateCompat.STATE_NONE) {
                                val notification = notificationBuilder.buildNotification(currentStatus, mediaSession.sessionToken)
                                notificationManager.notify(45881, notification)
                            } else {
                                removeNowPlayingNotification()
                            }
                            isForegroundService = false
                        }
                    }
                }
            }
        }
    }

    private fun removeNowPlayingNotification() {
        // Passing true ends foreground mode and removes the notification in one call.
        stopForeground(true)
    }

    /**
     * Registered only while playback is active. When audio is about to become noisy, such as when
     * headphones are unplugged, it pauses through the session so the connector pauses the player.
     */
    private class BecomingNoisyReceiver(private val context: Context, sessionToken: MediaSessionCompat.Token) : BroadcastReceiver() {
        private val noisyIntentFilter = IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        private val controller = MediaControllerCompat(context, sessionToken)

        /**
         * Guards both calls, because unregistering a receiver that is not registered throws, and
         * registering it twice would deliver events twice.
         */
        private var registered = false

        fun register() {
            if (!registered) {
                context.registerReceiver(this, noisyIntentFilter)
                registered = true
            }
        }

        fun unregister() {
            if (registered) {
                context.unregisterReceiver(this)
                registered = false
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
                controller.transportControls.pause()
            }
        }
    }

    /**
     * C.TIME_UNSET, the library's marker for an unknown duration, becomes -1 for Progress
     * consumers.
     */
    private fun convertDuration(duration: Long) = if (duration == C.TIME_UNSET) {
        -1L
    } else {
        duration
    }

    override fun startAudio(displayName: String, url: String) {
        // Status switches to LOADING with the error cleared before the source is prepared. Setting
        // the URL here makes any later idle state read as ERROR.
        currentStatus = currentStatus.copy(title = displayName, url = url, state = PLAYBACK_STATE_LOADING, error = null)

        // The user agent is this app's fixed prefix followed by the platform's http.agent value.
        val userAgent = "PK Android/3.17.0 ${System.getProperty("http.agent")}"
        // OkHttp serves network URLs, while DefaultDataSourceFactory handles file, asset and
        // content URIs itself.
        val mediaSourceFactory = DefaultDataSourceFactory(this, DefaultBandwidthMeter(), OkHttpDataSourceFactory(OkHttpClient(), userAgent))
        val mediaSource = ExtractorMediaSource.Factory(mediaSourceFactory).createMediaSource(Uri.parse(url))
        // Preparing a new source replaces any previous one, so calling this again switches tracks.
        exoPlayer.prepare(mediaSource)
        exoPlayer.playWhenReady = true
    }

    override fun pauseAudio() {
        exoPlayer.playWhenReady = false
    }

    override fun resumeAudio() {
        exoPlayer.playWhenReady = true
    }

    override fun stopAudio() {
        // The stopped player is idle, so playing again needs startAudio to prepare a source. The
        // seek only resets the position.
        exoPlayer.stop()
        exoPlayer.seekTo(0)
    }

    override fun seekTo(time: Long) {
        exoPlayer.seekTo(time)
    }

    /**
     * hide stops callers from casting the result back to the subject and emitting into it.
     */
    override fun statusUpdates() = playbackStateSubject.hide()

    /**
     * The interval is cold, so each subscriber gets its own timer. The first tick fires at once,
     * then every 500 ms.
     */
    override fun progressUpdates() = Observable.interval(0, PROGRESS_UPDATE_RATE_MILLIS, TimeUnit.MILLISECONDS).map {
        when (exoPlayer.playbackState) {
            Player.STATE_READY,
            Player.STATE_BUFFERING,
            Player.STATE_ENDED -> {
                // Ready, buffering and ended report the real position. The duration is -1 until
                // the player knows it.
                BackgroundAudioService.Progress(exoPlayer.currentPosition, convertDuration(exoPlayer.duration))
            }
            else -> {
                // Idle or unknown states report position 0 and Progress's defaults for the rest.
                BackgroundAudioService.Progress(0)
            }
        }
    }
}
