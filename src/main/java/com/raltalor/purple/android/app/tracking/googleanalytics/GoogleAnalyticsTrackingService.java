package com.raltalor.purple.android.app.tracking.googleanalytics;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.tracking.BaseTrackingService;
import com.raltalor.purple.android.app.tracking.EventConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.purchase.TrackPurchaseEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;

import de.psdev.licensesdialog.model.Notice;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import kotlin.a.m;
import kotlin.c.b.g;
import kotlin.c.b.j;
import kotlin.c.b.y;

import mu.KLogging;

public class GoogleAnalyticsTrackingService extends BaseTrackingService {

    private GoogleAnalyticsService googleAnalytics;

    private GoogleAnalyticsTracker googleAnalyticsTracker;

    private Uri deepLinkUri;

    public static final Constants companion = new Constants(null);

    public GoogleAnalyticsTrackingService(Application application,
                                          SettingsManager settingsManager,
                                          ConfigurationManager configurationManager,
                                          ActionUrlManager actionUrlManager,
                                          TrackingManager trackingManager,
                                          PushManager pushManager) {
        super(application,
              settingsManager,
              configurationManager,
              actionUrlManager,
              trackingManager,
              pushManager);
    }

    @Override
    public String getConfigKey() {
        return "google_analytics";
    }

    @Override
    public String getName() {
        return "Tracking (Google Analytics)";
    }

    @Override
    public void init() {
        GoogleAnalyticsService tracker = getGoogleAnalyticsService();
        tracker.setAppOptOut(!isTrackingEnabled());
        tracker.setLocalDispatchPeriod(5);
        String trackingId = mApplication.getString(R.string.tracking_google_analytics_id);
        j.a((Object) trackingId, "trackingId");
        GoogleAnalyticsTracker googleAnalyticsTracker = tracker.newTracker(trackingId);
        googleAnalyticsTracker.enableExceptionReporting(true);
        googleAnalyticsTracker.set("ga_autoActivityTracking", "false");
        googleAnalyticsTracker.enableAdvertisingIdCollection(false);
        googleAnalyticsTracker.enableAutoActivityTracking(false);
        this.googleAnalyticsTracker = googleAnalyticsTracker;
        this.googleAnalytics = tracker;
    }

    @Override
    public String getVersionInfo() {
        y stringCompanion = y.a;
        Object[] args = new Object[]{mApplication.getString(R.string.tracking_googleanalytics_version), mApplication.getString(R.string.tracking_googleanalytics_scm_version)};
        String format = String.format("%s (%s)", Arrays.copyOf(args, args.length));
        j.a((Object) format, "java.lang.String.format(format, *args)");
        return format;
    }

    @Override
    public Collection<Notice> getOpenSourceNotices() {
        return m.a();
    }

    @Override
    public void onTrackingPreferenceChanged(boolean trackingEnabled) {
        GoogleAnalyticsService service = this.googleAnalytics;
        if (service != null) {
            service.setAppOptOut(!trackingEnabled);
        }
    }

    @Override
    public void trackAction(TrackActionEvent trackingEvent, EventConfig trackingConfig) {
        j.b(trackingEvent, "trackingEvent");
        j.b(trackingConfig, "trackingConfig");
        companion.b().b((kotlin.c.a.a_2) new kotlin.c.a.a_2() {
            public String describe() {
                return "trackAction[trackingEvent=" + trackingEvent + ", trackingConfig=" + trackingConfig;
            }

            @Override
            public Object invoke() {
                return describe();
            }
        });
        String category = GoogleAnalyticsTrackingService.resolveTemplate((String) trackingConfig.getTemplates().get("category"), trackingEvent.getOptionalParameters());
        String action = GoogleAnalyticsTrackingService.resolveTemplate((String) trackingConfig.getTemplates().get("action"), trackingEvent.getOptionalParameters());
        String label = GoogleAnalyticsTrackingService.resolveTemplate((String) trackingConfig.getTemplates().get("label"), trackingEvent.getOptionalParameters());
        com.google.android.gms.analytics.d.a_2 eventBuilder = new com.google.android.gms.analytics.d.a_2().a(category).b(action).c(label);
        Uri uri = deepLinkUri;
        if (uri != null) {
            eventBuilder.d(uri.toString());
        }
        Map<String, String> eventBuilder2 = eventBuilder.a();
        j.a((Object) eventBuilder2, "eventBuilder.build()");
        sendEvent(eventBuilder2);
    }

    @Override
    public void trackView(TrackViewEvent viewEvent, EventConfig viewConfig) {
        j.b(viewEvent, "viewEvent");
        j.b(viewConfig, "viewConfig");
        companion.b().b((kotlin.c.a.a_2) new kotlin.c.a.a_2() {
            public String describe() {
                return "trackView[viewEvent=" + viewEvent + ", viewConfig=" + viewConfig;
            }

            @Override
            public Object invoke() {
                return describe();
            }
        });
        String screenName = (String) viewConfig.getTemplates().get("name");
        CharSequence charSequence = screenName;
        if (charSequence != null && !kotlin.text.o.a(charSequence)) {
            String resolveTemplate = GoogleAnalyticsTrackingService.resolveTemplate(screenName, viewEvent.getOptionalParameters());
            if (resolveTemplate != null) {
                setCurrentScreenName(resolveTemplate);
            }
            com.google.android.gms.analytics.d.d_2 screenViewBuilder = new com.google.android.gms.analytics.d.d_2();
            Uri uri = deepLinkUri;
            if (uri != null) {
                screenViewBuilder.d(uri.toString());
            }
            Map<String, String> screenViewBuilder2 = screenViewBuilder.a();
            j.a((Object) screenViewBuilder2, "screenViewBuilder.build()");
            sendEvent(screenViewBuilder2);
        }
    }

    @Override
    public void trackPurchase(TrackPurchaseEvent purchaseEvent, EventConfig purchaseConfig) {
        j.b(purchaseEvent, "purchaseEvent");
        j.b(purchaseConfig, "purchaseConfig");
        companion.b().b((kotlin.c.a.a_2) new kotlin.c.a.a_2() {
            public String describe() {
                return "trackPurchase[purchaseEvent=" + purchaseEvent + ", purchaseConfig=" + purchaseConfig;
            }

            @Override
            public Object invoke() {
                return describe();
            }
        });
        com.google.android.gms.analytics.a.a_2 eventBuilder = new com.google.android.gms.analytics.a.a_2().a(purchaseEvent.getProductId()).b(purchaseEvent.getProductId());
        Double price = purchaseEvent.getPrice();
        j.a((Object) price, "purchaseEvent.price");
        com.google.android.gms.analytics.a.a_2 productBuilder = eventBuilder.a(price.doubleValue()).b(1);
        com.google.android.gms.analytics.a.b_2 transactionBuilder = new com.google.android.gms.analytics.a.b_2("purchase").a(purchaseEvent.getAffiliation());
        Double price2 = purchaseEvent.getPrice();
        j.a((Object) price2, "purchaseEvent.price");
        com.google.android.gms.analytics.a.b_2 transactionBuilder2 = transactionBuilder.a(price2.doubleValue());
        com.google.android.gms.analytics.d.d_2 productBuilder3 = new com.google.android.gms.analytics.d.d_2().a(productBuilder).a(transactionBuilder2);
        Uri uri = deepLinkUri;
        if (uri != null) {
            productBuilder3.d(uri.toString());
        }
        String currencyCode = purchaseEvent.getCurrencyCode();
        j.a((Object) currencyCode, "currencyCode");
        setTrackerCurrency(currencyCode);
        Map<String, String> productBuilder2 = productBuilder3.a();
        j.a((Object) productBuilder2, "builder.build()");
        sendEvent(productBuilder2);
    }

    @Override
    public void handleDeepLink(Uri uri) {
        super.handleDeepLink(uri);
        this.deepLinkUri = uri;
    }

    @Override
    public void handleInstallReferrer(Intent intent) {
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(mApplication, intent);
    }

    protected GoogleAnalyticsService getGoogleAnalyticsService() {
        Application application = this.mApplication;
        j.a((Object) application, "mApplication");
        return new DefaultGoogleAnalyticsService(application);
    }

    public final void setTrackerCurrency(String currencyCode) {
        j.b(currencyCode, "currencyCode");
        GoogleAnalyticsTracker googleAnalyticsTracker2 = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker2 != null) {
            googleAnalyticsTracker2.set("&cu", currencyCode);
        }
    }

    public final void setCurrentScreenName(String screenName) {
        j.b(screenName, "screenName");
        GoogleAnalyticsTracker googleAnalyticsTracker2 = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker2 != null) {
            googleAnalyticsTracker2.setScreenName(screenName);
        }
    }

    public final void sendEvent(Map<String, String> eventParams) {
        j.b(eventParams, "eventParams");
        GoogleAnalyticsTracker googleAnalyticsTracker2 = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker2 != null) {
            googleAnalyticsTracker2.send(eventParams);
        }
    }

    @Override
    public void setAttribute(String key, String name, boolean value) {
        j.b(key, "key");
        j.b(name, "name");
    }

    @Override
    public void setAttribute(String key, String name, String value) {
        j.b(key, "key");
        j.b(name, "name");
    }

    public static final class Constants extends KLogging {
        private Constants() {
        }

        public Constants(g marker) {
            this();
        }
    }
}
