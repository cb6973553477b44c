/*
 * Mirrors content package downloads as Android notifications on a low-importance download channel.
 * ContentManager callbacks keep activeDownloads, the packages queued and not yet finished, and
 * update the builder stored for each package in notificationBuilders, posting under the hashCode
 * of the package id. Lifecycle events decide which builders exist: a pause or stop event creates a
 * builder for each active download, and a resume removes every builder and cancels its
 * notification. A download queued after the last pause or stop gets no builder, and so no progress
 * notification, until the next pause or stop.
 */
package com.raltalor.purple.android.app.purple;

import static com.google.common.base.Preconditions.checkNotNull;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android specific handling of job download progress to start/stop/update Android notifications accordingly.
 */
public class DownloadNotifier implements ContentManagerListener {

    private static final Logger logger = LoggerFactory.getLogger(DownloadNotifier.class);

    /**
     * Application context, used for string resources, icons and pending intents.
     */
    private final Context context;
    private final ContentManager contentManager;
    private final NotificationManagerCompat notificationManager;
    private final AppLifecycleService lifecycleEvents;
    /**
     * Holds packages between DOWNLOAD_QUEUED and a terminal state. Because it is a list, a package
     * queued twice is held twice, and each removal drops only one entry.
     */
    private final List<ContentPackage> activeDownloads;
    /**
     * Keyed by package id. An entry exists only from a pause or stop until the next resume, and
     * every builder update skips packages with no entry.
     */
    private final Map<String, NotificationCompat.Builder> notificationBuilders;

    /**
     * Registers for content callbacks and lifecycle events at once. The returned disposable is not
     * kept, hence the CheckResult suppression, so the subscription lasts as long as the lifecycle
     * stream.
     */
    @SuppressLint("CheckResult")
    public DownloadNotifier(final Application application,
                            final ContentManager contentManager,
                            final AppLifecycleService lifecycleEvents) {
        this.context = application;
        this.contentManager = contentManager;
        this.notificationManager = NotificationManagerCompat.from(application);
        this.lifecycleEvents = lifecycleEvents;
        this.activeDownloads = new ArrayList<>();
        this.notificationBuilders = new HashMap<>();

        contentManager.addListener(this);
        lifecycleEvents
                .getLifecycleEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLifecycleEvent, DownloadNotifier::onLifecycleError);
        // Notification channels exist only from Android O, and every builder refers to this
        // channel by the same id.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = checkNotNull(
                    (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
            // Checking first means the channel is created only once. Its name comes from resources
            // and its importance is low.
            if (notificationManager.getNotificationChannel("CHANNEL_ID_DOWNLOADS") == null) {
                String downloadChannelName =
                        application.getString(R.string.notification_channels_downloads_android);
                notificationManager.createNotificationChannel(
                        new NotificationChannel("CHANNEL_ID_DOWNLOADS", downloadChannelName,
                                NotificationManager.IMPORTANCE_LOW));
            }
        }
    }

    /**
     * Only Resumed, Paused and Stopped are acted on; any other event type is ignored.
     */
    private void onLifecycleEvent(final AppLifecycleEvent appLifecycleEvent) throws Exception {
        if (appLifecycleEvent instanceof AppLifecycleEvent.Resumed) {
            onResumed();
        } else if (appLifecycleEvent instanceof AppLifecycleEvent.Paused) {
            onPaused();
        } else if (appLifecycleEvent instanceof AppLifecycleEvent.Stopped) {
            onStopped();
        }
    }

    private static void onLifecycleError(final Throwable throwable) throws Exception {
        logger.warn("Error during app lifecycle event: {}", throwable.getMessage(), throwable);
    }

    /**
     * Posts on every call, without the one-second throttle used for post-processing. Packages
     * without a builder are ignored.
     */
    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int progress, long averageSpeed, long remainingTime) {
        String packageId = contentPackage.getId();
        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(packageId);
        if (notificationBuilder != null) {
            String contentText = this.context.getString(R.string.notification_download_download_speed_android,
                    MiscUtils.formatByteSize(averageSpeed));
            notificationBuilder.setContentText(contentText);
            // DateUtils.formatElapsedTime takes seconds, so a remaining time of 125 shows as
            // 02:05. Zero or less clears the field, so no stale estimate stays.
            if (remainingTime > 0) {
                String contentInfo =
                        this.context.getString(R.string.notification_download_remaining_time_android,
                                DateUtils.formatElapsedTime(remainingTime));
                notificationBuilder.setContentInfo(contentInfo);
            } else {
                notificationBuilder.setContentInfo("");
            }
            // The bar has a fixed maximum of 100. The position comes from MiscUtils.getHalfSize,
            // with true for the download phase.
            notificationBuilder.setProgress(100, MiscUtils.getHalfSize(progress, true), false);
            // Every post for this package uses the same hashCode id, so each notify replaces the
            // previous notification.
            int id = packageId.hashCode();
            this.notificationManager.notify(id, notificationBuilder.build());
        }
    }

    /**
     * Throttled: the builder's when timestamp holds the last post time, read through the
     * restricted getWhenIfShowing, hence the RestrictedApi suppression.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long averageSpeed,
                                         long remainingTime) {
        String packageId = contentPackage.getId();
        NotificationCompat.Builder notificationBuilder = notificationBuilders.get(packageId);
        if (notificationBuilder != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Posts only when more than 1000 ms have passed. With a last post at 10000 ms, a call
            // at 10800 is dropped, and one at 11001 posts and stores 11001.
            if (currentTimeMillis - notificationBuilder.getWhenIfShowing() > 1000) {
                String contentText =
                        this.context.getString(R.string.notification_download_post_processing_speed_android,
                                MiscUtils.formatByteSize(averageSpeed));
                notificationBuilder.setContentText(contentText);
                if (remainingTime > 0) {
                    String contentInfo =
                            this.context.getString(R.string.notification_download_remaining_time_android,
                                    DateUtils.formatElapsedTime(remainingTime));
                    notificationBuilder.setContentInfo(contentInfo);
                } else {
                    notificationBuilder.setContentInfo("");
                }
                // getHalfSize gets false here, for the post-processing phase on the same 0 to 100
                // bar.
                notificationBuilder.setProgress(100, MiscUtils.getHalfSize(progress, false), false);
                // Stores the post time for the throttle above; this is also the time the
                // notification displays.
                notificationBuilder.setWhen(currentTimeMillis);
                int id = packageId.hashCode();
                this.notificationManager.notify(id, notificationBuilder.build());
            }
        }
    }

    /**
     * Keeps activeDownloads in step with the package state and, where a builder exists, rewrites
     * and reposts its notification. States not listed in the switch change nothing.
     */
    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
            ContentPackageState newState,
            Object object) {
        String packageId = contentPackage.getId();
        int id = packageId.hashCode();
        switch (newState) {
            case UNAVAILABLE: {
                // Only drops the package from the active list; any notification already shown
                // stays.
                this.activeDownloads.remove(contentPackage);
                break;
            }
            case DOWNLOAD_QUEUED: {
                // No notification yet; the package gets a builder at the next pause or stop.
                this.activeDownloads.add(contentPackage);
                break;
            }
            // Resets the text and the bar to the start of the download phase.
            case DOWNLOAD_IN_PROGRESS: {
                NotificationCompat.Builder notificationBuilder = notificationBuilders.get(packageId);
                if (notificationBuilder != null) {
                    notificationBuilder.setContentText(
                            this.context.getString(R.string.notification_download_running_text_android));
                    notificationBuilder.setProgress(100, MiscUtils.getHalfSize(0, true), false);
                    this.notificationManager.notify(id, notificationBuilder.build());
                }
                break;
            }
            // Resets the bar to the start of the post-processing phase and clears the
            // remaining-time text left over from downloading.
            case DOWNLOAD_POST_PROCESSING: {
                NotificationCompat.Builder notificationBuilder = notificationBuilders.get(packageId);
                if (notificationBuilder != null) {
                    notificationBuilder.setContentText(
                            this.context.getString(R.string.notification_download_post_processing_android));
                    notificationBuilder.setProgress(100, MiscUtils.getHalfSize(0, false), false);
                    notificationBuilder.setContentInfo("");
                    this.notificationManager.notify(id, notificationBuilder.build());
                }
                break;
            }
            // Cancels by id without needing a builder. Any builder for the package stays in the
            // map until the next resume.
            case DOWNLOAD_CANCELLED: {
                this.activeDownloads.remove(contentPackage);
                this.notificationManager.cancel(id);
                break;
            }
            case DOWNLOAD_FAILED: {
                NotificationCompat.Builder notificationBuilder = notificationBuilders.get(packageId);
                if (notificationBuilder != null) {
                    notificationBuilder.setContentText(
                            this.context.getString(R.string.notification_download_failed_short_android));
                    // A 0, 0 progress hides the bar. Clearing only-alert-once lets this final
                    // update alert again, and clearing ongoing makes the notification dismissible.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOnlyAlertOnce(false);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setContentInfo("");
                    // cancel first, then show the updated notification
                    this.notificationManager.cancel(id);
                    this.notificationManager.notify(id, notificationBuilder.build());
                }
                // Runs whether or not a builder existed.
                this.activeDownloads.remove(contentPackage);
                break;
            }
            case DOWNLOAD_COMPLETE: {
                NotificationCompat.Builder notificationBuilder = notificationBuilders.get(packageId);
                if (notificationBuilder != null) {
                    notificationBuilder.setContentText(
                            this.context.getString(R.string.notification_download_complete_text_android));
                    // Same final styling as a failure, plus a tap target that opens the finished
                    // issue.
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOnlyAlertOnce(false);
                    notificationBuilder.setContentInfo("");
                    notificationBuilder.setOngoing(false);

                    Bundle extras = new Bundle();
                    extras.putString("EXTRA_CONTENT_ID", packageId);
                    String issueId = IdConverter.convert(packageId);
                    String uriFormat = "purple-%s://kiosk/issue/%s/open";
                    String uriStr = String.format(uriFormat, this.context.getPackageName(), issueId);
                    Uri uri = Uri.parse(uriStr).buildUpon().build();
                    final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Using the hashCode id as request code gives each package its own pending
                    // intent. setContentIntent then swaps out the kiosk intent set by
                    // showNotification.
                    PendingIntent pi =
                            PendingIntent.getActivity(this.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationBuilder.setContentIntent(pi);
                    // cancel first, then show the updated notification
                    this.notificationManager.cancel(id);
                    this.notificationManager.notify(id, notificationBuilder.build());
                }
                this.activeDownloads.remove(contentPackage);
                break;
            }
        }
    }

    /**
     * A resume drops every builder and cancels its notification.
     */
    protected void onResumed() {
        logger.debug("onAppResumed");
        updateNotifications(true);
    }

    /**
     * A pause creates a builder for each active download; nothing is posted until the next
     * callback for that package.
     */
    protected void onPaused() {
        logger.debug("onAppPaused");
        updateNotifications(false);
    }

    /**
     * A stop does the same as a pause.
     */
    protected void onStopped() {
        logger.debug("onAppStopped");
        updateNotifications(false);
    }

    /**
     * Cancels all notifications if {@code cancelNotifications} is set, otherwise prepares notifications for the
     * active downloads.
     */
    private synchronized void updateNotifications(boolean cancelNotifications) {
        // Synchronized on this notifier. Both loops walk a copy, so removing entries inside the
        // first loop does not disturb iteration.
        if (cancelNotifications) {
            for (String key : new HashSet<>(notificationBuilders.keySet())) {
                this.notificationBuilders.remove(key);
                // key.hashCode matches the id every post uses for that package.
                this.notificationManager.cancel(key.hashCode());
            }
        } else {
            for (final ContentPackage activeContent : new ArrayList<>(activeDownloads)) {
                showNotification(activeContent);
            }
        }
    }

    /**
     * Creates and stores a builder but posts nothing. The notification first appears at the next
     * progress or state callback for the package.
     */
    private void showNotification(final ContentPackage activeContent) {
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this.context, "CHANNEL_ID_DOWNLOADS");
        notificationBuilder.setContentTitle(activeContent.getName());
        // Keeps the frequent progress reposts silent after the first alert.
        notificationBuilder.setOnlyAlertOnce(true);
        // From Lollipop on, a dedicated status icon is used; earlier versions fall back to the app
        // icon.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_file_cloud_download);
        } else {
            notificationBuilder.setSmallIcon(this.context.getApplicationInfo().icon);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), this.context.getApplicationInfo().icon);
        notificationBuilder.setLargeIcon(icon);
        // Ongoing keeps the running download from being swiped away, and auto-cancel removes it
        // when tapped.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(true);

        String packageId = activeContent.getId();
        // Until completion, tapping opens the kiosk screen.
        Intent intent = PurpleKioskActivity.createIntent(this.context);
        PendingIntent pi = PendingIntent
                .getActivity(this.context, packageId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pi);

        // Replaces any earlier builder for the package, so a second pause starts from a fresh
        // builder without the text set before.
        notificationBuilders.put(packageId, notificationBuilder);
    }

}
