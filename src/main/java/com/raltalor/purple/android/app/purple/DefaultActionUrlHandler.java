/*
 * Handles the app's action URLs by testing each URI against a fixed sequence of UriPatterns. On a
 * match it opens a browser, email chooser, dialer, activity or fragment on the activity most
 * recently started or resumed. The constructor registers the object as Application lifecycle
 * callbacks, which keep currentActivity up to date, and as a handler with the ActionUrlManager,
 * which then offers it URLs. handleActionUrl returns true when it consumed the URL and false so
 * other handlers may try. Feedback mail and dynamic resources load on the io scheduler and finish
 * on the main thread, where showFragment places the result as a dialog or content fragment.
 */
package com.raltalor.purple.android.app.purple;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailConfig;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailHelper;
import com.raltalor.purple.android.app.purple.feedback.FeedbackEmailRecipients;
import com.raltalor.purple.android.app.purple.onboarding.OnboardingFragment;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.uri.UriPatterns;
import com.raltalor.purple.android.commons.view.webview.DisplayMode;
import com.raltalor.purple.android.kiosk.purple.DialErrorDialogFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;

import kotlin.text.StringsKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultActionUrlHandler implements Application.ActivityLifecycleCallbacks, ActionUrlHandler {

    private static final Logger logger = LoggerFactory.getLogger(DefaultActionUrlHandler.class);

    private final Application application;

    private final AppConfig appConfig;

    /**
     * Reports which dynamic resources exist and delivers their files through downloadFont for the
     * dynamic resource branch.
     */
    private final ResourceManager appStatus;

    /**
     * Supplies the feedback email config, subject and body that the feedback mail branch zips
     * together.
     */
    private final FeedbackEmailHelper dynamicHtmlStore;

    /**
     * Set on start and resume, and cleared on stop only while the stopped activity is still the
     * one held. This way, a late stop of an earlier activity does not erase the newer one. Null
     * means no activity is currently visible.
     */
    private Activity currentActivity;

    public DefaultActionUrlHandler(Application application, ActionUrlManager actionUrlManager,
            AppConfig appConfig, ResourceManager appStatus, FeedbackEmailHelper dynamicHtmlStore) {
        this.application = application;
        this.appConfig = appConfig;
        this.appStatus = appStatus;
        this.dynamicHtmlStore = dynamicHtmlStore;

        // Both registrations happen during construction, so the handler tracks activities and
        // receives URLs as soon as it exists, and both keep a reference to this object.
        application.registerActivityLifecycleCallbacks(this);
        actionUrlManager.addActionUrlHandler(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public boolean handleActionUrl(ActionUrl actionUrl) {
        // Copied into a local so that every branch, including the asynchronous callbacks below,
        // targets the activity that was current when the URL arrived, even if the field changes
        // later.
        Activity currentActivity = this.currentActivity;

        Uri uri = actionUrl.getUri();
        String uriString = uri.toString();

        // Created up front but tested only after every other pattern, so a URI that an earlier
        // branch consumes never reaches the dynamic resource branch.
        Matcher externalResourceMatcher = UriPatterns.DYNAMIC_RESOURCE.matcher(uriString);

        Matcher openExternalUrlMatcher = UriPatterns.EXTERNAL_URL_OPEN.matcher(uriString);

        // URLs matching HTTP_URL open in the in-app browser. With no visible activity, the intent
        // is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (UriPatterns.HTTP_URL.matcher(uriString).matches()) {
            Intent intent = InAppBrowserActivity.createIntent(application, uriString, null, true, false, true, true, false);
            if (currentActivity != null) {
                ActivityUtils.startActivityWithFade(currentActivity, intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                application.startActivity(intent);
            }
            return true;
        }

        // The target URL is carried encoded in capture group 1 and is decoded before opening.
        // Without a current activity this branch does not return, so the URI continues to the
        // later checks. If no app can open the URL, the method returns false.
        if (openExternalUrlMatcher.matches()) {
            try {
                String eventUri = Uri.decode(openExternalUrlMatcher.group(1));
                if (currentActivity != null) {
                    ActivityUtils.openUrl(currentActivity, eventUri);
                    return true;
                }
            } catch (ActivityNotFoundException e) {
                logger.warn("Could not open action uri: {}", e.getMessage());
                return false;
            }
        }

        // Builds an email chooser from the mailto parts and adds each of to, cc, bcc, subject and
        // body only when it is non-empty. If no email app exists, a toast is shown and the URI
        // falls through to the later checks instead of returning.
        if (MailTo.isMailTo(uriString)) {
            try {
                MailtoParser mailtoUriParser = new MailtoParser(uri);

                ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(currentActivity);
                intentBuilder.setType("message/rfc822");
                String address = mailtoUriParser.to();
                if (!TextUtils.isEmpty(address)) {
                    intentBuilder.addEmailTo(address);
                }
                String bcc = mailtoUriParser.bcc();
                if (!TextUtils.isEmpty(bcc)) {
                    intentBuilder.addEmailBcc(bcc);
                }
                String cc = mailtoUriParser.cc();
                if (!TextUtils.isEmpty(cc)) {
                    intentBuilder.addEmailCc(cc);
                }
                String subject = mailtoUriParser.subject();
                if (!TextUtils.isEmpty(subject)) {
                    intentBuilder.setSubject(subject);
                }
                String body = mailtoUriParser.body();
                if (!TextUtils.isEmpty(body)) {
                    // turn escaped line breaks into real ones
                    body = body.replace("\\n", "\n");
                    intentBuilder.setText(body);
                }
                intentBuilder.startChooser();
                return true;
            } catch (ActivityNotFoundException e) {
                logger.warn("No email app found {}", e.getMessage());
                Toast.makeText(currentActivity, "No email app found", Toast.LENGTH_LONG).show();
            }
        }

        // ACTION_DIAL opens the dialer with the number prefilled rather than placing a call. If no
        // dialer exists, an error dialog is shown and the URI falls through to the later checks.
        // With no activity, nothing happens here.
        if (UriPatterns.TEL_URI.matcher(uriString).matches()) {
            if (currentActivity != null) {
                try {
                    currentActivity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
                    return true;
                } catch (ActivityNotFoundException e) {
                    logger.warn("No phone app found {}", e.getMessage());
                    Fragment fragment = DialErrorDialogFragment.newInstance();
                    showFragment(fragment);
                }
            }
        }

        // Composer connect opens only when the config enables it and an activity is visible. If
        // either condition is missing, the method returns false so another handler may take the
        // URL.
        if (UriPatterns.COMPOSER_CONNECT_OPEN.matcher(uriString).matches()) {
            if (!appConfig.isComposerConnectEnabled()) {
                logger.warn("Not allowed to open composer connect");
                return false;
            }
            if (currentActivity != null) {
                Intent startIntent = ComposerConnectActivity.createStartIntent(currentActivity);
                ActivityUtils.startActivityWithFade(currentActivity, startIntent);
                return true;
            }
            logger.warn("No activity available to open new activity");
            return false;
        }

        // Manager connect URLs are refused unconditionally.
        if (UriPatterns.MANAGER_CONNECT_OPEN.matcher(uriString).matches()) {
            logger.warn("Not allowed to open manager connect");
            return false;
        }

        if (UriPatterns.BOOKMARKS_OPEN.matcher(uriString).matches()) {
            showFragment(BookmarksFragment.newInstance());
            return true;
        }

        // Onboarding is shown only when tracking is enabled and a base URL is configured.
        // Otherwise the method returns false.
        if (UriPatterns.ONBOARDING_APP_START_OPEN.matcher(uriString).matches()) {
            if (!appConfig.isTrackingEnabled() || TextUtils.isEmpty(appConfig.getBaseUrl())) {
                return false;
            }
            showFragment(OnboardingFragment.newInstance(true));
            return true;
        }

        if (UriPatterns.SETTINGS_OPEN.matcher(uriString).matches()) {
            if (currentActivity != null) {
                Intent settingsIntent = SettingsActivity.createStartIntent(currentActivity);
                ActivityUtils.startActivityWithFade(currentActivity, settingsIntent);
                return true;
            }
            logger.warn("No activity available to open new activity");
            return false;
        }

        if (UriPatterns.INFO_OPEN.matcher(uriString).matches()) {
            Intent infoIntent = AppInfoActivity.createIntent(currentActivity);
            ActivityUtils.startActivityWithFade(currentActivity, infoIntent);
            return true;
        }

        // zip pairs the first emission of each of the three feedback streams, so the intent is
        // built only once the config, subject and body are all available. Loading runs on io and
        // the chooser starts on the main thread. The method returns true immediately, before the
        // email is ready. An error in any stream, or in building the intent, goes to
        // logChooserError and does not change that result.
        if (UriPatterns.FEEDBACK_MAIL_OPEN.matcher(uriString).matches()) {
            if (!appConfig.isFeedbackEmailEnabled()) {
                logger.debug("Ignored feedback email action url, feedback emails are disabled");
                return false;
            }
            Observable.zip(
                        dynamicHtmlStore.feedbackEmailConfig(),
                        dynamicHtmlStore.formattedEmailSubject(),
                        dynamicHtmlStore.formattedEmailBody(),
                        (config, subject, body) -> buildFeedbackIntent(currentActivity, config, subject, body)
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ShareCompat.IntentBuilder::startChooser, DefaultActionUrlHandler::logChooserError);
            return true;
        }

        // The resource name is the path with /resource/dynamic/ removed; a path without that
        // prefix is used unchanged. The query selects the display. For example, path
        // /resource/dynamic/help.html with query title_bar=false&force_status_bar=true gives
        // resource help.html, showTitleBar false and showStatusBar true. Parameters that are left
        // out default to embedded display, title bar on, and logo and controls off. parseBoolean
        // treats anything other than true in any case as false, so title_bar=yes hides the bar.
        if (externalResourceMatcher.matches()) {

            // open the dynamic html resource
            final String location = uri.getPath();
            final String resourceName = StringsKt.removePrefix(location, (CharSequence) "/resource/dynamic/");

            // Taken from the parameters map the URL was dispatched with, not from the URI query.
            final String label =  actionUrl.getParameters().get("label");

            final String displayMode = UriUtils.getQueryParameterOrDefault(uri, "display_mode", DisplayMode.EMBEDDED.toString());

            // Title Bar is shown per default
            final boolean showTitleBar = Boolean.parseBoolean(UriUtils.getQueryParameterOrDefault(uri, "title_bar", "true"));
            final boolean showAppLogo = Boolean.parseBoolean(UriUtils.getQueryParameterOrDefault(uri, "app_logo", "false"));
            final boolean showControls = Boolean.parseBoolean(UriUtils.getQueryParameterOrDefault(uri, "controls", "false"));

            final boolean forceStatusBar = Boolean.parseBoolean(UriUtils.getQueryParameterOrDefault(uri, "force_status_bar", "false"));
            // The status bar follows the title bar, unless force_status_bar turns it on while the
            // title bar is hidden.
            boolean showStatusBar = showTitleBar || forceStatusBar;

            final DisplayMode displayModeParsed = DisplayMode.parse(displayMode);

            // check if the resource is available
            if (appStatus.hasResource(resourceName)) {
                // Only a resource that appStatus reports is fetched. Its file reaches
                // openDynamicHtml on the main thread, and a failure is only logged because the
                // caller has already received true. An unknown resource shows the error dialog
                // instead.
                appStatus.downloadFont(resourceName)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                file -> openDynamicHtml(uri, displayModeParsed, label, showTitleBar, showAppLogo, showStatusBar, showControls, currentActivity, file),
                                DefaultActionUrlHandler::logLoadError
                        );
            } else {
                showFragment(ErrorDialogFragment.newInstance());
            }
            return true;
        }

        return false;
    }

    /**
     * Runs as the zip combiner. Each recipient list is copied into an array and added, so an empty
     * list adds nothing, and the subject and body are set as delivered. Any exception thrown here
     * reaches the subscriber's error consumer.
     */
    private static ShareCompat.IntentBuilder buildFeedbackIntent(
            Activity activity, FeedbackEmailConfig emailConfig, String subjectTemplate, String bodyTemplate
    ) throws Exception {
        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(activity);
        intentBuilder.setType("message/rfc822");

        FeedbackEmailRecipients emails = emailConfig.getRecipients();
        {
            List<String> toList = emails.getTo();
            String[] toArray = toList.toArray(new String[toList.size()]);
            intentBuilder.addEmailTo(toArray);
        }
        {
            List<String> ccList = emails.getCc();
            String[] ccArray = ccList.toArray(new String[ccList.size()]);
            intentBuilder.addEmailCc(ccArray);
        }
        {
            List<String> bccList = emails.getBcc();
            String[] bccArray = bccList.toArray(new String[bccList.size()]);
            intentBuilder.addEmailBcc(bccArray);
        }

        intentBuilder.setChooserTitle(AppResources.StringResources.send_feedback_android);
        intentBuilder.setSubject(subjectTemplate);
        intentBuilder.setText(bodyTemplate);

        return intentBuilder;
    }

    private static void logChooserError(Throwable error) throws Exception {
        logger.warn("Could not create share intent chooser: {}", error.getMessage());
    }

    private void openDynamicHtml(
            Uri uri, DisplayMode displayModeParsed,
            String label, boolean showTitleBar, boolean showAppLogo, boolean showStatusBar, boolean showControls,
            Activity currentActivity, File file
    ) throws Exception {
        String fileUri = String.format("%s%s", "file://", file.getAbsolutePath());
        String readerDynamicUri = Uri.parse(fileUri).buildUpon()
                .encodedQuery(uri.getEncodedQuery())
                .encodedFragment(uri.getEncodedFragment())
                .build()
                .toString();
        if (displayModeParsed == DisplayMode.EMBEDDED) {
            Fragment fragment = DynamicContentFragment.newInstance(
                    uri.toString(), readerDynamicUri, label, showTitleBar, showAppLogo, showStatusBar, showControls
            );
            showFragment(fragment);
        } else {
            if (currentActivity != null) {
                currentActivity.startActivity(
                        InAppBrowserActivity.createIntent(
                                currentActivity, readerDynamicUri, label, showTitleBar, showAppLogo, showStatusBar, showControls, false
                        )
                );
            } else {
                logger.warn("No activity available to open new activity");
            }
        }
    }

    private static void logLoadError(Throwable error) throws Exception {
        logger.error("Error loading dynamic html file: {}", error.getMessage(), error);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing to handle
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed record the activity, so the handler follows whichever screen
        // came to the front most recently.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // nothing to handle
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing to handle
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // nothing to handle
    }

    /**
     * A dialog fragment goes to the current FragmentActivity's support fragment manager, tagged
     * with its class name. Any other fragment, or a dialog when the activity is not a
     * FragmentActivity, replaces the content of a ToolbarHost. Otherwise, including when there is
     * no current activity, the method throws IllegalStateException, which reaches the caller of
     * handleActionUrl or the Rx error path.
     */
    protected void showFragment(Fragment fragment) {
        if (fragment instanceof DialogFragment && currentActivity instanceof FragmentActivity) {
            // a dialog (the missing resource's error, no dialer) shows over the current screen
            ((DialogFragment) fragment).show(((FragmentActivity) currentActivity).getSupportFragmentManager(),
                    fragment.getClass().getName());
        } else if (currentActivity instanceof ToolbarHost) {
            ((ToolbarHost) currentActivity).setContentFragment(fragment);
        } else {
            throw new IllegalStateException(String.format("Cannot open fragment in unknown activity %s", currentActivity));
        }
    }
}
