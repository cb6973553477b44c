package com.raltalor.purple.android.app.purple.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.tracking.action.app.AppPausedTrackingEvent;
import com.raltalor.purple.android.app.purple.tracking.action.app.AppResumedTrackingEvent;
import com.raltalor.purple.android.app.purple.tracking.action.app.AppStartedTrackingEvent;
import com.raltalor.purple.android.app.purple.tracking.action.app.AppStoppedTrackingEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\r\b\u0007\u0018\0 $2\u00020\u00012\u00020\u0002:\u0001$B\u0017\b\u0007\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u00a2\u0006\u0002\u0010\u0007J\u001a\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u00162\b\u0010\u0017\u001a\u0004\u0018\u00010\u0018H\u0016J\u0010\u0010\u0019\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0010\u0010\u001a\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0010\u0010\u001b\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u001a\u0010\u001c\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u00162\b\u0010\u001d\u001a\u0004\u0018\u00010\u0018H\u0016J\u0010\u0010\u001e\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0010\u0010\u001f\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\b\u0010 \u001a\u00020\u0014H\u0002J\b\u0010!\u001a\u00020\u0014H\u0002J\b\u0010\"\u001a\u00020\u0014H\u0002J\b\u0010#\u001a\u00020\u0014H\u0002R\u000e\u0010\b\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\n\u001a\b\u0012\u0004\u0012\u00020\f0\u000bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u001a\u0010\r\u001a\b\u0012\u0004\u0012\u00020\f0\u000e8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u000f\u0010\u0010R\u000e\u0010\u0011\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0012\u001a\u00020\tX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006%", d2 = {"Lcom/raltalor/purple/android/app/purple/lifecycle/DefaultAppLifecycleService;", "Lcom/raltalor/purple/android/app/lifecycle/AppLifecycleService;", "Landroid/app/Application$ActivityLifecycleCallbacks;", "application", "Landroid/app/Application;", "trackingManager", "Lcom/raltalor/purple/android/app/tracking/TrackingManager;", "(Landroid/app/Application;Lcom/raltalor/purple/android/app/tracking/TrackingManager;)V", "createdActivities", "Ljava/util/concurrent/atomic/AtomicInteger;", "eventSubject", "Lio/reactivex/subjects/PublishSubject;", "Lcom/raltalor/purple/android/app/lifecycle/AppLifecycleEvent;", "lifecycleEvents", "Lio/reactivex/Observable;", "getLifecycleEvents", "()Lio/reactivex/Observable;", "resumedActivities", "startedActivities", "onActivityCreated", "", "activity", "Landroid/app/Activity;", "savedInstanceState", "Landroid/os/Bundle;", "onActivityDestroyed", "onActivityPaused", "onActivityResumed", "onActivitySaveInstanceState", "outState", "onActivityStarted", "onActivityStopped", "onAppPaused", "onAppResumed", "onAppStarted", "onAppStopped", "Companion", "app-purple_release"}) public final class DefaultAppLifecycleService implements AppLifecycleService, Application.ActivityLifecycleCallbacks {

    @Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/app/purple/lifecycle/DefaultAppLifecycleService$Companion;", "Lmu/KLogging;", "()V", "app-purple_release"}) public static final class Companion extends KLogging {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    private final AtomicInteger createdActivities = new AtomicInteger(0);
    private final PublishSubject<AppLifecycleEvent> eventSubject;
    private final AtomicInteger resumedActivities = new AtomicInteger(0);
    private final AtomicInteger startedActivities = new AtomicInteger(0);
    private final TrackingManager trackingManager;

    public DefaultAppLifecycleService(Application application, TrackingManager trackingManager) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(trackingManager, "trackingManager");
        PublishSubject<AppLifecycleEvent> publishSubject = PublishSubject.create();
        Intrinsics.checkExpressionValueIsNotNull(publishSubject, "PublishSubject.create()");
        eventSubject = publishSubject;
        this.trackingManager = trackingManager;
        application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)this);
    }

    @Override
    public Observable<AppLifecycleEvent> getLifecycleEvents() {
        Observable<AppLifecycleEvent> events = eventSubject.hide();
        Intrinsics.checkExpressionValueIsNotNull(events, "eventSubject.hide()");
        return events;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Companion.getLogger().trace((Function0)new ActivityCreatedLog(activity));
        if (createdActivities.getAndIncrement() == 0) {
            notifyAppStarted();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Companion.getLogger().trace((Function0)new ActivityStartedLog(activity));
        int createdCount = createdActivities.get();
        int startedCount = startedActivities.getAndIncrement();
        int resumedCount = resumedActivities.get();
        boolean isSplashActivity = Intrinsics.areEqual(activity.getClass(), SplashActivity.class);
        if ((createdCount >= 1) && (startedCount == 0) && (resumedCount == 0) && (!isSplashActivity)) {
            notifyAppResumed();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Companion.getLogger().trace((Function0)new ActivityResumedLog(activity));
        resumedActivities.incrementAndGet();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Companion.getLogger().trace((Function0)new ActivityPausedLog(activity));
        resumedActivities.decrementAndGet();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Companion.getLogger().trace((Function0)new ActivityStoppedLog(activity));
        int resumedCount = resumedActivities.get();
        int createdCount = createdActivities.get();
        startedActivities.decrementAndGet();
        if ((resumedCount == 0) && (!activity.isFinishing()) && (createdCount > 0)) {
            notifyAppPaused();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Companion.getLogger().trace((Function0)new ActivityDestroyedLog(activity));
        boolean isDestroyingLastActivity = createdActivities.decrementAndGet() == 0;
        boolean isFinishing = activity.isFinishing();
        boolean isChangingConfigurations = activity.isChangingConfigurations();
        if (isDestroyingLastActivity && isFinishing && !isChangingConfigurations) {
            notifyAppStopped();
        }
    }

    private final void notifyAppStarted() {
        Companion.getLogger().debug((Function0)AppStartedLog.INSTANCE);
        trackingManager.trackEvent((TrackActionEvent)new AppStartedTrackingEvent());
        eventSubject.onNext((AppLifecycleEvent)AppLifecycleEvent.Started.INSTANCE);
    }

    private final void notifyAppResumed() {
        Companion.getLogger().debug((Function0)AppResumedLog.INSTANCE);
        trackingManager.trackEvent((TrackActionEvent)new AppResumedTrackingEvent());
        eventSubject.onNext((AppLifecycleEvent)AppLifecycleEvent.Resumed.INSTANCE);
    }

    private final void notifyAppPaused() {
        Companion.getLogger().debug((Function0)AppPausedLog.INSTANCE);
        trackingManager.trackEvent((TrackActionEvent)new AppPausedTrackingEvent());
        eventSubject.onNext((AppLifecycleEvent)AppLifecycleEvent.Paused.INSTANCE);
    }

    private final void notifyAppStopped() {
        Companion.getLogger().debug((Function0)AppStoppedLog.INSTANCE);
        trackingManager.trackEvent((TrackActionEvent)new AppStoppedTrackingEvent());
        eventSubject.onNext((AppLifecycleEvent)AppLifecycleEvent.Stopped.INSTANCE);
    }
}
