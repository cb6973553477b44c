package com.raltalor.purple.android.app.purple.onboarding;

import android.app.Activity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleApplicationComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivityInjector;
import com.raltalor.purple.android.app.purple.PurpleKioskActivityComponent;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.kiosk.KioskActivityMembersInjector;
import com.raltalor.purple.android.app.purple.kiosk.PurpleAppKioskModule;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;

import java.util.function.Predicate;

/**
 * {@link ScreensTestApp} whose activity components also inject the feature screens a test's {@link #inject} takes
 * (it answers whether it did), and give the kiosk activity the app's storage and, when set, {@link #actionUrls}.
 */
public class FeaturesTestApp extends ScreensTestApp {

    public Predicate<Object> inject = target -> false;
    public ActionUrlManager actionUrls;

    @Override
    public PurpleApplicationComponent getApplicationComponent() {
        PurpleApplicationComponent app = super.getApplicationComponent();
        return KioskTestSupport.proxy(PurpleApplicationComponent.class, (proxy, method, args) ->
                method.getName().equals("activityComponentBuilder") ? builder(app.activityComponentBuilder()) : method.invoke(app, args));
    }

    private PurpleActivityComponent.Builder builder(PurpleActivityComponent.Builder base) {
        return new PurpleActivityComponent.Builder() {
            @Override public PurpleActivityComponent.Builder activity(Activity activity) { base.activity(activity); return this; }
            @Override public PurpleActivityComponent build() { return component(base.build()); }
        };
    }

    private PurpleActivityComponent component(PurpleActivityComponent base) {
        return KioskTestSupport.proxy(PurpleActivityComponent.class, (proxy, method, args) -> {
            if (method.getName().equals("inject") && inject.test(args[0])) {
                return null;
            }
            if (method.getName().equals("kioskComponentBuilder")) {
                PurpleKioskActivityComponent kiosk = base.kioskComponentBuilder().build();
                return new PurpleKioskActivityComponent.Builder() {
                    @Override public PurpleKioskActivityComponent.Builder purpleAppKioskModule(PurpleAppKioskModule module) { return this; }
                    @Override
                    public PurpleKioskActivityComponent build() {
                        return activity -> {
                            kiosk.inject(activity);
                            KioskActivityMembersInjector.injectPersistentDataService(activity, storage);
                            if (actionUrls != null) {
                                PurpleBaseActivityInjector.injectActionUrlManager(activity, actionUrls);
                            }
                        };
                    }
                };
            }
            return method.invoke(base, args);
        });
    }
}
