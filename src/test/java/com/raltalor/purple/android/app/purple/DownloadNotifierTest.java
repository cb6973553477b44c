package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * While the app is in the background, the issue downloads show as notifications: progress, then completion, which
 * opens the issue through the app's deep link; coming back to the app clears them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadNotifierTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
    private ContentManagerListener contentEvents;
    private NotificationManager notifications;

    private final ContentPackage issue = ContentPackage.builder().id("weekly/weekly-1").name("Purple Weekly 1/2024").version(1).build();

    @Before
    public void setUp() {
        // the content manager hands its download events to its listeners
        ContentManager contentManager = (ContentManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ContentManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addListener")) {
                        contentEvents = (ContentManagerListener) args[0];
                    }
                    return null;
                });
        new DownloadNotifier(application, contentManager, () -> lifecycle);
        notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown() {
        return shadowOf(notifications).getNotification(issue.getId().hashCode());
    }

    @Test
    public void aDownloadInTheBackgroundShowsItsProgressThenOpensTheIssueWhenComplete() {
        contentEvents.onContentPackageStateChanged(issue, ContentPackageState.UNAVAILABLE, ContentPackageState.DOWNLOAD_QUEUED, null);
        lifecycle.onNext(AppLifecycleEvent.Paused.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();

        contentEvents.onContentPackageStateChanged(issue, ContentPackageState.DOWNLOAD_QUEUED, ContentPackageState.DOWNLOAD_IN_PROGRESS, null);
        assertEquals("Purple Weekly 1/2024", shadowOf(shown()).getContentTitle().toString());
        assertEquals("Downloading…", shadowOf(shown()).getContentText().toString());
        assertEquals("CHANNEL_ID_DOWNLOADS", shown().getChannelId());
        Intent kiosk = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());

        contentEvents.onContentPackageStateChanged(issue, ContentPackageState.DOWNLOAD_IN_PROGRESS, ContentPackageState.DOWNLOAD_COMPLETE, null);
        assertEquals("Download complete. Tap to open.", shadowOf(shown()).getContentText().toString());
        Intent open = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals("purple-" + application.getPackageName() + "://kiosk/issue/weekly-1/open", open.getDataString());
    }

    @Test
    public void backInTheAppTheDownloadNotificationsAreCleared() {
        contentEvents.onContentPackageStateChanged(issue, ContentPackageState.UNAVAILABLE, ContentPackageState.DOWNLOAD_QUEUED, null);
        lifecycle.onNext(AppLifecycleEvent.Paused.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();
        contentEvents.onContentPackageStateChanged(issue, ContentPackageState.DOWNLOAD_QUEUED, ContentPackageState.DOWNLOAD_IN_PROGRESS, null);
        assertEquals(1, shadowOf(notifications).size());

        lifecycle.onNext(AppLifecycleEvent.Resumed.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(notifications).size());
        contentEvents.onContentPackageStateChanged(issue, ContentPackageState.DOWNLOAD_IN_PROGRESS, ContentPackageState.DOWNLOAD_FAILED, null);
        assertTrue("no notification in the foreground", shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
