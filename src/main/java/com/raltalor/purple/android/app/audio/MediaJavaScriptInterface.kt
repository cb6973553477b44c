/*
 * Bridges a WebView's JavaScript to the app's background audio service, forwarding playback
 * commands and pushing status and progress updates back into the page. Each exposed method posts
 * its work to the WebView's thread, binds the service if no reference is held yet, then forwards
 * the call through the nullable service reference. The page turns update delivery on and off
 * through the two listener methods, which add or clear Rx subscriptions in separate
 * CompositeDisposables. Updates are serialized with Gson and passed to window.purple.media
 * callbacks only while the matching flag is set. destroy or close unbinds and clears both
 * subscription sets.
 */
package com.raltalor.purple.android.app.audio

import android.app.Application
import android.content.ComponentName
import android.content.ServiceConnection
import android.net.Uri
import android.os.IBinder
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.google.gson.GsonBuilder
import com.raltalor.purple.android.app.audio.BackgroundAudioService.Progress
import com.raltalor.purple.android.app.audio.BackgroundAudioService.Status
import com.raltalor.purple.android.commons.ui.WebViewKt
import com.raltalor.purple.android.commons.ui.UriUtils
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import mu.KLogging
import okhttp3.HttpUrl
import java.io.Closeable

/**
 * JavaScript interface for exposing audio service API to WebViews
 * @param application       [Application] instance to bind to the [BackgroundAudioService]
 * @param webView           [WebView] to expose the JavaScript bindings to
 */
class MediaJavaScriptInterface(
    private val application: Application,
    private val webView: WebView
) : Closeable {

    /**
     * Set only by the connection callbacks, so it stays null until onServiceConnected runs after a
     * bind, and calls made through ?. before then do nothing.
     */
    internal var backgroundAudioService: BackgroundAudioService? = null

    /**
     * HTML escaping is off so characters such as < and ' stay literal in JSON that is spliced into
     * script text.
     */
    private val gson by lazy { GsonBuilder().disableHtmlEscaping().create() }

    private val statusSubscriptions = CompositeDisposable()

    private val progressSubscriptions = CompositeDisposable()

    /**
     * Compared with the value the page sends so that only a false-to-true or true-to-false change
     * adds or clears subscriptions.
     */
    private var hasStatusListeners = false

    private var hasProgressListeners = false

    /**
     * Service connection between interface and background audio service
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            logger.info { "Service connected" }
            // The cast expects the binder to be BackgroundAudioService.Binder; any other binder
            // makes it throw ClassCastException.
            backgroundAudioService = (service as BackgroundAudioService.Binder).getService()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            logger.info { "Service disconnected" }
            backgroundAudioService = null
        }
    }

    /**
     * Connects to the application's [BackgroundAudioService]
     */
    init {
        bindService()
    }

    /**
     * Destroys this JavaScript interface and unbinds it from the [BackgroundAudioService]
     */
    fun destroy() {
        application.unbindService(serviceConnection)
        // Clearing disposes the Rx chains, so no further update scripts are queued against the
        // WebView.
        statusSubscriptions.clear()
        progressSubscriptions.clear()
    }

    override fun close() {
        destroy()
    }

    @JavascriptInterface
    fun startAudio(displayName: String, url: String) {
        // JavascriptInterface methods run off the UI thread; posting moves the work to the
        // WebView's thread, where webView.url is read and the fields are changed.
        webView.post {
            bindService()
            val uri = Uri.parse(url)
            // URIs that are neither relative nor HTTP are dropped without any message.
            if (uri.isRelative || UriUtils.isHttpUri(uri)) {
                val resolvedUrl = if (uri.isRelative) {
                    HttpUrl.get(webView.url).resolve(url)?.toString()
                } else {
                    url
                }
                if (resolvedUrl != null) {
                    backgroundAudioService?.startAudio(displayName, resolvedUrl)
                } else {
                    val warning = "Could not resolve url $url"
                    // toJson turns the text into a quoted JavaScript string literal, so quotes
                    // inside url cannot break the script.
                    val logScript = "console.log(%s);".format(gson.toJson("WARN: $warning"))
                    WebViewKt.evaluateJs(webView, logScript)
                    logger.debug { warning }
                }
            }
        }
    }

    @JavascriptInterface
    fun pauseAudio() {
        webView.post {
            bindService()
            backgroundAudioService?.pauseAudio()
        }
    }

    @JavascriptInterface
    fun resumeAudio() {
        webView.post {
            bindService()
            backgroundAudioService?.resumeAudio()
        }
    }

    @JavascriptInterface
    fun stopAudio() {
        webView.post {
            bindService()
            backgroundAudioService?.stopAudio()
            // An empty Progress lets the page reset its display, but it is only sent while
            // progress listeners are flagged.
            notifyProgress(Progress())
        }
    }

    @JavascriptInterface
    fun seekTo(time: Long) {
        webView.post {
            bindService()
            backgroundAudioService?.seekTo(time)
        }
    }

    @JavascriptInterface
    fun hasStatusListeners(hasListeners: Boolean) {
        webView.post {
            logger.info {
                "MediaJavaScriptInterface.hasStatusListeners: $hasStatusListeners -> $hasListeners"
            }
            bindService()
            // A single long-lived subscription is made on the off-to-on change and removed on the
            // on-to-off change.
            if (!hasStatusListeners && hasListeners) {
                statusSubscriptions += backgroundAudioService!!.statusUpdates()
                    .observeOn(mainThread())
                    .subscribe(this::notifyStatus)
            } else if (hasStatusListeners && !hasListeners) {
                statusSubscriptions.clear()
            }
            // already listening: push the current status once to the new listener
            if (hasListeners && hasStatusListeners == hasListeners) {
                backgroundAudioService?.statusUpdates()
                    ?.take(1L)
                    ?.observeOn(mainThread())
                    ?.subscribe(this::notifyStatus)
            }
            // The flag is updated only after both comparisons, because they read the old value to
            // detect the change.
            hasStatusListeners = hasListeners
        }
    }

    @JavascriptInterface
    fun hasProgressListeners(hasListeners: Boolean) {
        webView.post {
            logger.info {
                "MediaJavaScriptInterface.hasProgressListeners: $hasProgressListeners -> $hasListeners"
            }
            bindService()
            if (!hasProgressListeners && hasListeners) {
                progressSubscriptions += backgroundAudioService!!.progressUpdates()
                    .observeOn(mainThread())
                    .subscribe(this::notifyProgress)
            } else if (hasProgressListeners && !hasListeners) {
                progressSubscriptions.clear()
            }
            hasProgressListeners = hasListeners
        }
    }

    private fun notifyStatus(status: Status) {
        // The flag is checked again here because the direct call from stopAudio, or an emission
        // already queued, can arrive after listening has been turned off.
        if (hasStatusListeners) {
            val newStatus = gson.toJson(status)
            val updateCall = "window.purple.media._notifyStatusUpdate(%s);"
                .format(newStatus)
            webView.evaluateJavascript(updateCall, null)
        }
    }

    private fun notifyProgress(progress: Progress) {
        if (hasProgressListeners) {
            val newProgress = gson.toJson(progress)
            val updateCall = "window.purple.media._notifyProgressUpdate(%s);"
                .format(newProgress)
            webView.evaluateJavascript(updateCall, null)
        }
    }

    private fun bindService() {
        if (backgroundAudioService == null) {
            // The service is started before binding because a bind with flags 0 does not create
            // the service, so starting it first makes sure it exists before the bind.
            val startIntent = DefaultBackgroundAudioService.createStartIntent(application)
            application.startService(startIntent)
            val bound = application.bindService(startIntent, serviceConnection, 0)
            if (bound) {
                logger.info { "Service bound" }
            }
        }
    }

    companion object : KLogging()
}
