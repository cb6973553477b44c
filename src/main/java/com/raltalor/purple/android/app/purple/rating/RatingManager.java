package com.raltalor.purple.android.app.purple.rating;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.ui.DeviceStore;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
        mv = {1, 1, 13},
        d1 = "\0D\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\b\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0005\n\u0002\u0010\t\n\u0002\b\u0002\b\u0007\u0018\0 \u001b2\u00020\u0001:\u0001\u001bB\u001f\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\b\u0010\u0013\u001a\u00020\u0014H\u0002J\b\u0010\u0015\u001a\u00020\rH\u0002J\b\u0010\u0016\u001a\u00020\u0014H\u0002J\b\u0010\u0017\u001a\u00020\rH\u0002J\u0006\u0010\u0018\u001a\u00020\rJ\f\u0010\u0019\u001a\u00020\u000f*\u00020\u001aH\u0002R\u0016\u0010\t\u001a\n \u000b*\u0004\u0018\u00010\n0\nX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0010\u001a\u00020\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0012\u001a\u00020\u000fX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001c",
        d2 = {"Lcom/raltalor/purple/android/app/purple/rating/RatingManager;", "", "persistentDataService", "Lcom/raltalor/purple/android/commons/persistence/PersistentDataService;", "appConfigurationManager", "Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;", "appLifecycleService", "Lcom/raltalor/purple/android/app/lifecycle/AppLifecycleService;", "(Lcom/raltalor/purple/android/commons/persistence/PersistentDataService;Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;Lcom/raltalor/purple/android/app/lifecycle/AppLifecycleService;)V", "appVersion", "", "kotlin.jvm.PlatformType", "enabled", "", "initialDays", "", "initialSessions", "repeatingDays", "repeatingSessions", "checkVersion", "", "daysCriteria", "newSession", "sessionsCriteria", "shouldShowDialog", "daysPast", "", "Companion", "app-purple_release"}
)
public final class RatingManager {

    private final String appVersion;
    private final int initialDays;
    private final int initialSessions;
    private final int repeatingDays;
    private final int repeatingSessions;
    private final boolean enabled;
    private final PersistentDataService persistentDataService;
    private static final String PREF_LAST_SHOWN = "RATING_PREF_LAST_SHOWN";
    private static final String PREF_SESSIONS = "RATING_PREF_SESSIONS";
    private static final String PREF_FIRST_START = "RATING_PREF_FIRST_START";
    private static final String PREF_VERSION = "RATING_PREF_VERSION";
    public static final RatingManagerCompanion Companion = new RatingManagerCompanion((DefaultConstructorMarker) null);

    public static final void onAppLifecycleEvent(RatingManager ratingManager) {
        ratingManager.incrementSessions();
    }

    public RatingManager(PersistentDataService persistentDataService, AppConfig appConfigurationManager, AppLifecycleService appLifecycleService) {
        Intrinsics.checkParameterIsNotNull(persistentDataService, "persistentDataService");
        Intrinsics.checkParameterIsNotNull(appConfigurationManager, "appConfigurationManager");
        Intrinsics.checkParameterIsNotNull(appLifecycleService, "appLifecycleService");
        this.persistentDataService = persistentDataService;
        this.enabled = appConfigurationManager.isRatingEnabled() && !DeviceStore.isTablet();
        this.initialDays = appConfigurationManager.getRatingInitialDays();
        this.initialSessions = appConfigurationManager.getRatingRepeatingDays();
        this.repeatingDays = appConfigurationManager.getRatingInitialSessions();
        this.repeatingSessions = appConfigurationManager.getRatingRepeatingSessions();
        this.appVersion = appConfigurationManager.getAppVersion();
        if(this.enabled) {
            this.checkVersion();
            // Each resumed or started event counts as a new session.
            appLifecycleService.getLifecycleEvents().subscribeOn(Schedulers.io()).filter((Predicate) LifecycleEventFilter.INSTANCE).subscribe((Consumer) (new Consumer() {
                @Override
                public void accept(Object event) {
                    onEvent((AppLifecycleEvent) event);
                }

                public final void onEvent(AppLifecycleEvent event) {
                    RatingManager.onAppLifecycleEvent(RatingManager.this);
                }
            }));
        }
    }

    public final boolean shouldShowDialog() {
        if(this.enabled) {
            boolean sessionsCriteria = this.sessionsCriteria();
            boolean daysCriteria = this.daysCriteria();
            if(sessionsCriteria && daysCriteria) {
                this.persistentDataService.store(PREF_LAST_SHOWN, System.currentTimeMillis());
                this.persistentDataService.store(PREF_SESSIONS, 0);
                return true;
            }
        }
        return false;
    }

    private final void incrementSessions() {
        int sessions = this.persistentDataService.restore(PREF_SESSIONS, 0);
        this.persistentDataService.store(PREF_SESSIONS, sessions + 1);
    }

    // Resets the rating counters whenever the app version changes.
    private final void checkVersion() {
        if(!Intrinsics.areEqual((Object) this.persistentDataService.restore(PREF_VERSION, (String) null), (Object) this.appVersion)) {
            this.persistentDataService.remove(PREF_SESSIONS);
            this.persistentDataService.remove(PREF_LAST_SHOWN);
            this.persistentDataService.store(PREF_VERSION, this.appVersion);
            this.persistentDataService.store(PREF_FIRST_START, System.currentTimeMillis());
        }

    }

    private final boolean daysCriteria() {
        long lastShown = this.persistentDataService.restore(PREF_LAST_SHOWN, 0L);
        return lastShown == 0L
                ? this.daysPast(this.persistentDataService.restore(PREF_FIRST_START, System.currentTimeMillis())) > this.initialDays
                : this.daysPast(lastShown) > this.initialSessions;
    }

    // Number of days since the given timestamp, rounded up.
    private final int daysPast(long timestamp) {
        double elapsed = (double) (System.currentTimeMillis() - timestamp);
        double dayMillis = (double) TimeUnit.DAYS.toMillis(1L);
        return (int) Math.ceil(elapsed / dayMillis);
    }

    private final boolean sessionsCriteria() {
        long lastShown = this.persistentDataService.restore(PREF_LAST_SHOWN, 0L);
        int sessions = this.persistentDataService.restore(PREF_SESSIONS, 0);
        return lastShown == 0L ? sessions > this.repeatingDays : sessions > this.repeatingSessions;
    }

    @Metadata(
            mv = {1, 1, 13},
            d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0004\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\b",
            d2 = {"Lcom/raltalor/purple/android/app/purple/rating/RatingManager$Companion;", "", "()V", "PREF_FIRST_START", "", "PREF_LAST_SHOWN", "PREF_SESSIONS", "PREF_VERSION", "app-purple_release"}
    )
    public static final class RatingManagerCompanion {

        private RatingManagerCompanion() {
        }

        public RatingManagerCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
