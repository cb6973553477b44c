/*
 * Builds the subject, body and settings for a feedback email. Each one comes from an in-memory
 * field when that field is set. Otherwise it is loaded from a file fetched through
 * appResourcesManager, with a raw resource bundled in the app as the fallback. Every public method
 * chains these stages with concatWith and take(1), so a later stage is subscribed only if the
 * earlier ones completed empty. The first value loaded fills the field for later calls. Subject
 * and body templates are rendered with Mustache against a map of device, network and version
 * details collected at render time.
 */
package com.raltalor.purple.android.app.purple.feedback

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import com.raltalor.purple.android.app.AppContext
import com.raltalor.purple.android.app.FontManager
import com.raltalor.purple.android.app.errors.ErrorReporter
import com.raltalor.purple.android.app.purple.AppVersionInfo
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.kiosk.KioskContext
import com.raltalor.purple.android.presenter.PresenterManager
import com.raltalor.purple.android.app.tracking.TrackingManager
import io.reactivex.Observable
import mu.KLogging
import java.util.Locale

class FeedbackEmailHelper(
    private val application: Application,
    private val appResourcesManager: FontManager,
    private val deviceIdManager: AppContext,
    private val kioskContext: KioskContext,
    private val presenterManager: PresenterManager,
    private val trackingManager: TrackingManager,
    private val errorReporter: ErrorReporter
) {

    companion object : KLogging() {

        val FILE_NAME_CONFIG = "email_feedback_config.json"

        val FILE_NAME_TEMPLATE_SUBJECT = "email_feedback_subject.mustache"

        val FILE_NAME_TEMPLATE_BODY = "email_feedback_body.mustache"
    }

    /**
     * Null until the first successful load. loadEmailConfig writes it and cachedEmailConfig reads
     * it. Nothing in this class clears it, so once set, the same config is returned for the life
     * of this instance.
     */
    private var cachedEmailConfig: FeedbackEmailConfig? = null

    private var cachedEmailSubjectTemplate: String? = null

    private var cachedEmailBodyTemplate: String? = null

    /**
     * Emits one rendered subject. The compiler's nullValue and defaultValue settings make null or
     * unknown placeholders render as empty text instead of throwing. The placeholder map is
     * rebuilt on every call, so values such as the connection reflect the moment of rendering,
     * even when the template comes from the cache.
     */
    fun formattedEmailSubject(): Observable<String> {
        return cachedEmailSubjectTemplate()
            .concatWith(loadEmailSubjectTemplate())
            .take(1)
            .map { template ->
                com.samskivert.mustache.Mustache.compiler().nullValue("").defaultValue("").compile(template).execute(templatePlaceholders())
            }
    }

    /**
     * Same flow as formattedEmailSubject, but uses the body template and its cache.
     */
    fun formattedEmailBody(): Observable<String> {
        return cachedEmailBodyTemplate()
            .concatWith(loadEmailBodyTemplate())
            .take(1)
            .map { template ->
                com.samskivert.mustache.Mustache.compiler().nullValue("").defaultValue("").compile(template).execute(templatePlaceholders())
            }
    }

    /**
     * Uses the same cache-then-load order as the templates, but emits the parsed config without
     * any rendering.
     */
    fun feedbackEmailConfig(): Observable<FeedbackEmailConfig> {
        return cachedEmailConfig()
            .concatWith(loadEmailConfig())
            .take(1)
    }

    /**
     * Keys must match the names used inside the templates; any other name renders empty. osVersion
     * joins release and SDK level, so release 9 on SDK 28 gives "9 (28)". platform is lowercased
     * and then capitalized, so a string like ANDROID becomes Android.
     */
    private fun templatePlaceholders(): Map<String, CharSequence> {
        val resources = application.resources

        return mapOf(
            "appName" to resources.getString(R.string.app_name),
            "appVersionLabel" to resources.getString(R.string.app_version_title),
            "appVersion" to resources.getString(R.string.app_version),
            "connectionLabel" to resources.getString(R.string.connection),
            "connection" to networkInfo(),
            "deviceIdLabel" to resources.getString(R.string.device_id_title),
            "deviceId" to deviceIdManager.deviceId,
            "deviceModelLabel" to resources.getString(R.string.device_model),
            "deviceModel" to Build.MODEL,
            "deviceSectionLabel" to resources.getString(R.string.device_title),
            "manufacturerLabel" to resources.getString(R.string.manufacturer),
            "manufacturer" to Build.MANUFACTURER,
            "osVersionLabel" to resources.getString(R.string.os_version),
            "osVersion" to "${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})",
            "purpleVersionBlock" to AppVersionInfo.buildDebugInfo(
                application,
                kioskContext,
                presenterManager.presenterInfo,
                trackingManager.trackers
            ),
            "platform" to resources.getString(R.string.platform).toLowerCase(Locale.ROOT).capitalize(),
            "versionSectionLabel" to resources.getString(R.string.version_title)
        )
    }

    /**
     * With no active network the result is UNKNOWN. Otherwise type and subtype names are joined
     * and trimmed, so a WIFI type with an empty subtype yields WIFI with no trailing space.
     */
    private fun networkInfo(): String {
        val connectivityManager = (application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        val info = connectivityManager.activeNetworkInfo

        info ?: return "UNKNOWN"

        return "${info.typeName} ${info.subtypeName}".trim()
    }

    /**
     * The field is read inside defer, so the check happens at subscription rather than when the
     * chain is built. An empty result lets concatWith move on to the loader.
     */
    private fun cachedEmailConfig(): Observable<FeedbackEmailConfig> {
        return Observable.defer {
            val config = cachedEmailConfig

            if (config == null) {
                Observable.empty()
            } else {
                Observable.just(config)
            }
        }
    }

    // Prefers the downloaded config and falls back to the bundled default.
    private fun loadEmailConfig(): Observable<FeedbackEmailConfig> {
        return Observable.defer {
            loadUserEmailConfig().concatWith(loadDefaultEmailConfig()).take(1)
        }.doOnNext {
            cachedEmailConfig = it
        }
    }

    /**
     * Any error from fetching, mapping or parsing is reported to errorReporter and then replaced
     * by an empty stream. That empty stream is what lets loadEmailConfig continue to the bundled
     * default.
     */
    private fun loadUserEmailConfig(): Observable<FeedbackEmailConfig> {
        return appResourcesManager.downloadFont(FILE_NAME_CONFIG)
            .map(FileTextReaderAlt)
            .map(FeedbackConfigParseFunction(FeedbackEmailConfig.Companion))
            .doOnError {
                errorReporter.report(ErrorReporter.FileLoadError(FILE_NAME_CONFIG, it))
            }
            .onErrorResumeNext(Observable.empty())
    }

    /**
     * The resource is read at subscription, and use closes the reader even if reading throws.
     * fromJson is not guarded here, so a bad default surfaces as an error to the subscriber of
     * feedbackEmailConfig.
     */
    private fun loadDefaultEmailConfig(): Observable<FeedbackEmailConfig> {
        return Observable.defer {
            val resources = application.resources
            val configString = resources.openRawResource(
                R.raw.feedback_email_config_default
            ).bufferedReader().use {
                it.readText()
            }
            Observable.just(FeedbackEmailConfig.Companion.fromJson(configString))
        }
    }

    /**
     * Same defer-and-empty pattern as cachedEmailConfig, applied to the subject template field.
     */
    private fun cachedEmailSubjectTemplate(): Observable<String> {
        return Observable.defer {
            val template = cachedEmailSubjectTemplate

            if (template == null) {
                Observable.empty()
            } else {
                Observable.just(template)
            }
        }
    }

    /**
     * Deferred so that neither source is created unless the cache stage was empty. doOnNext stores
     * the winning template for later calls.
     */
    private fun loadEmailSubjectTemplate(): Observable<String> {
        return Observable.defer {
            loadUserEmailSubjectTemplate().concatWith(loadDefaultEmailSubjectTemplate()).take(1)
        }.doOnNext {
            cachedEmailSubjectTemplate = it
        }
    }

    /**
     * Any error is turned into an empty stream without being reported, so the bundled subject is
     * used instead.
     */
    private fun loadUserEmailSubjectTemplate(): Observable<String> {
        return appResourcesManager.downloadFont(FILE_NAME_TEMPLATE_SUBJECT)
            .map(FileTextReaderBackup)
            .onErrorResumeNext(Observable.empty())
    }

    /**
     * Read errors here are not caught and reach the subscriber of formattedEmailSubject.
     */
    private fun loadDefaultEmailSubjectTemplate(): Observable<String> {
        return Observable.defer {
            val resources = application.resources
            val subjectTemplate = resources.openRawResource(
                R.raw.template_default_feedback_email_subject
            ).bufferedReader().use {
                it.readText()
            }
            Observable.just(subjectTemplate)
        }
    }

    private fun cachedEmailBodyTemplate(): Observable<String> {
        return Observable.defer {
            val template = cachedEmailBodyTemplate

            if (template == null) {
                Observable.empty()
            } else {
                Observable.just(template)
            }
        }
    }

    /**
     * Mirrors loadEmailSubjectTemplate for the body and fills cachedEmailBodyTemplate.
     */
    private fun loadEmailBodyTemplate(): Observable<String> {
        return Observable.defer {
            loadUserEmailBodyTemplate().concatWith(loadDefaultEmailBodyTemplate()).take(1)
        }.doOnNext {
            cachedEmailBodyTemplate = it
        }
    }

    /**
     * As with the subject, failures silently fall through to the bundled body template.
     */
    private fun loadUserEmailBodyTemplate(): Observable<String> {
        return appResourcesManager.downloadFont(FILE_NAME_TEMPLATE_BODY)
            .map(FileTextReader)
            .onErrorResumeNext(Observable.empty<String>())
    }

    /**
     * Mirrors loadDefaultEmailSubjectTemplate; an unreadable resource surfaces as an error to the
     * subscriber of formattedEmailBody.
     */
    private fun loadDefaultEmailBodyTemplate(): Observable<String> {
        return Observable.defer {
            val resources = application.resources
            val bodyTemplate = resources.openRawResource(
                R.raw.template_default_feedback_email_body
            ).bufferedReader().use {
                it.readText()
            }
            Observable.just(bodyTemplate)
        }
    }
}
