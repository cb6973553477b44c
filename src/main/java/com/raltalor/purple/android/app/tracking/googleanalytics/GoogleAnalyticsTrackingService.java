/*
 * Forwards the app's action, view and purchase tracking events to Google Analytics through a
 * GoogleAnalyticsService and the tracker it creates. init must run first: it builds the service,
 * applies the opt-out from isTrackingEnabled, creates the tracker from the tracking-id resource
 * and stores both. Until then the null checks drop every send, currency and screen-name call. Each
 * track method fills string templates from its EventConfig with the event's optional parameters,
 * builds a hit map and passes it to sendEvent. The last URI given to trackUri is attached as
 * campaign parameters to every later hit.
 */
package com.raltalor.purple.android.app.tracking.googleanalytics;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.purple.R;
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

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import mu.KLogging;

public class GoogleAnalyticsTrackingService extends BaseTrackingService {

    /**
     * Null until init runs; onTrackingEnabledChanged uses it to push later opt-out changes.
     */
    private GoogleAnalyticsService googleAnalytics;

    /**
     * Null until init runs; every method that writes to the tracker checks it and silently drops
     * the call while it is null.
     */
    private GoogleAnalyticsTracker googleAnalyticsTracker;

    /**
     * Set by trackUri and kept for all later hits until the next trackUri call replaces it.
     */
    private Uri deepLinkUri;

    /**
     * Sole instance of Constants, whose KLogging logger serves the debug lines in the track
     * methods.
     */
    public static final Constants companion = new Constants(null);

    public GoogleAnalyticsTrackingService(Application application,
                                          SettingsManager settingsManager,
                                          AppConfig2 configurationManager,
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
    public String getName() {
        return "google_analytics";
    }

    public String getDisplayName() {
        return "Tracking (Google Analytics)";
    }

    @Override
    public void init() {
        GoogleAnalyticsService tracker = getGoogleAnalyticsService();
        // Opt-out is the inverse of the enabled flag: with tracking disabled, setAppOptOut(true)
        // is applied, which stops hits from being sent.
        tracker.setAppOptOut(!isTrackingEnabled());
        // Queued hits are dispatched every 5 seconds.
        tracker.setLocalDispatchPeriod(5);
        String trackingId = application.getString(R.string.tracking_google_analytics_id);
        Intrinsics.checkExpressionValueIsNotNull((Object) trackingId, "trackingId");
        GoogleAnalyticsTracker googleAnalyticsTracker = tracker.newTracker(trackingId);
        // Automatic activity tracking is turned off both through the raw field and through the
        // setter, so screen views come only from trackView. Advertising ID collection is also off.
        googleAnalyticsTracker.enableExceptionReporting(true);
        googleAnalyticsTracker.set("ga_autoActivityTracking", "false");
        googleAnalyticsTracker.enableAdvertisingIdCollection(false);
        googleAnalyticsTracker.enableAutoActivityTracking(false);
        // Both fields are assigned only at the end, so the null checks elsewhere keep skipping
        // their work until the tracker is fully configured.
        this.googleAnalyticsTracker = googleAnalyticsTracker;
        this.googleAnalytics = tracker;
    }

    @Override
    public String getVersion() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Combines the two version resources, e.g. "1.2" and "abc" produce "1.2 (abc)".
        Object[] args = new Object[]{application.getString(R.string.tracking_googleanalytics_version), application.getString(R.string.tracking_googleanalytics_scm_version)};
        String format = String.format("%s (%s)", Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
        return format;
    }

    public Collection<Notice> getOpenSourceNotices() {
        return CollectionsKt.emptyList();
    }

    @Override
    protected void onTrackingEnabledChanged(boolean trackingEnabled) {
        // Before init this is null and the change is ignored here. That loses nothing, because
        // init reads isTrackingEnabled itself.
        GoogleAnalyticsService service = this.googleAnalytics;
        if (service != null) {
            service.setAppOptOut(!trackingEnabled);
        }
    }

    @Override
    public void trackEvent(TrackActionEvent trackingEvent, EventConfig trackingConfig) {
        Intrinsics.checkParameterIsNotNull(trackingEvent, "trackingEvent");
        Intrinsics.checkParameterIsNotNull(trackingConfig, "trackingConfig");
        // The message is supplied as a function, so the string is built only when debug logging is
        // enabled.
        companion.getLogger().debug((kotlin.jvm.functions.Function0) new kotlin.jvm.functions.Function0() {
            public String describe() {
                return "trackAction[trackingEvent=" + trackingEvent + ", trackingConfig=" + trackingConfig;
            }

            @Override
            public Object invoke() {
                return describe();
            }
        });
        // Category, action and label each come from the config's templates map under their own
        // key, and all three are filled from the same optional parameters.
        String category = fillTemplate((String) trackingConfig.getTemplates().get("category"), trackingEvent.getOptionalParameters());
        String action = fillTemplate((String) trackingConfig.getTemplates().get("action"), trackingEvent.getOptionalParameters());
        String label = fillTemplate((String) trackingConfig.getTemplates().get("label"), trackingEvent.getOptionalParameters());
        com.google.android.gms.analytics.HitBuilders.EventBuilder eventBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
        // When a deep link has been seen, its campaign parameters are added to the hit so the hit
        // carries that link's campaign data.
        Uri uri = deepLinkUri;
        if (uri != null) {
            eventBuilder.setCampaignParamsFromUrl(uri.toString());
        }
        Map<String, String> eventBuilder2 = eventBuilder.build();
        Intrinsics.checkExpressionValueIsNotNull((Object) eventBuilder2, "eventBuilder.build()");
        sendEvent(eventBuilder2);
    }

    @Override
    public void trackView(TrackViewEvent viewEvent, EventConfig viewConfig) {
        Intrinsics.checkParameterIsNotNull(viewEvent, "viewEvent");
        Intrinsics.checkParameterIsNotNull(viewConfig, "viewConfig");
        companion.getLogger().debug((kotlin.jvm.functions.Function0) new kotlin.jvm.functions.Function0() {
            public String describe() {
                return "trackView[viewEvent=" + viewEvent + ", viewConfig=" + viewConfig;
            }

            @Override
            public Object invoke() {
                return describe();
            }
        });
        // Only the "name" template is used. If it is missing or blank, e.g. "  ", the method
        // returns without sending any screen view.
        String screenName = (String) viewConfig.getTemplates().get("name");
        CharSequence charSequence = screenName;
        if (charSequence != null && !kotlin.text.StringsKt.isBlank(charSequence)) {
            // If filling the template yields null, the tracker keeps its previous screen name and
            // the hit is still sent with that name.
            String resolveTemplate = fillTemplate(screenName, viewEvent.getOptionalParameters());
            if (resolveTemplate != null) {
                setCurrentScreenName(resolveTemplate);
            }
            // The hit sets no screen name of its own; the tracker state set just above supplies
            // it.
            com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder screenViewBuilder = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder();
            Uri uri = deepLinkUri;
            if (uri != null) {
                screenViewBuilder.setCampaignParamsFromUrl(uri.toString());
            }
            Map<String, String> screenViewBuilder2 = screenViewBuilder.build();
            Intrinsics.checkExpressionValueIsNotNull((Object) screenViewBuilder2, "screenViewBuilder.build()");
            sendEvent(screenViewBuilder2);
        }
    }

    @Override
    public void trackPurchase(TrackPurchaseEvent purchaseEvent, EventConfig purchaseConfig) {
        Intrinsics.checkParameterIsNotNull(purchaseEvent, "purchaseEvent");
        Intrinsics.checkParameterIsNotNull(purchaseConfig, "purchaseConfig");
        companion.getLogger().debug((kotlin.jvm.functions.Function0) new kotlin.jvm.functions.Function0() {
            public String describe() {
                return "trackPurchase[purchaseEvent=" + purchaseEvent + ", purchaseConfig=" + purchaseConfig;
            }

            @Override
            public Object invoke() {
                return describe();
            }
        });
        // The product has quantity 1 and the event's price, and the "purchase" action reports
        // revenue equal to that single price, e.g. price 4.99 gives revenue 4.99.
        com.google.android.gms.analytics.ecommerce.Product eventBuilder = new com.google.android.gms.analytics.ecommerce.Product().setId(purchaseEvent.getProductId()).setName(purchaseEvent.getProductId());
        Double price = purchaseEvent.getPrice();
        // getPrice returns a boxed Double, so a null price fails this check before any hit is
        // built.
        Intrinsics.checkExpressionValueIsNotNull((Object) price, "purchaseEvent.price");
        com.google.android.gms.analytics.ecommerce.Product productBuilder = eventBuilder.setPrice(price.doubleValue()).setQuantity(1);
        com.google.android.gms.analytics.ecommerce.ProductAction transactionBuilder = new com.google.android.gms.analytics.ecommerce.ProductAction("purchase").setTransactionAffiliation(purchaseEvent.getAffiliation());
        Double price2 = purchaseEvent.getPrice();
        Intrinsics.checkExpressionValueIsNotNull((Object) price2, "purchaseEvent.price");
        com.google.android.gms.analytics.ecommerce.ProductAction transactionBuilder2 = transactionBuilder.setTransactionRevenue(price2.doubleValue());
        // The purchase is sent as a screen-view hit carrying the product and product-action data.
        com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder productBuilder3 = new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().addProduct(productBuilder).setProductAction(transactionBuilder2);
        Uri uri = deepLinkUri;
        if (uri != null) {
            productBuilder3.setCampaignParamsFromUrl(uri.toString());
        }
        String currencyCode = purchaseEvent.getCurrencyCode();
        Intrinsics.checkExpressionValueIsNotNull((Object) currencyCode, "currencyCode");
        // The currency is set on the tracker rather than on the hit. Tracker fields apply to every
        // later hit, so it stays in effect until the next purchase sets another code.
        setTrackerCurrency(currencyCode);
        Map<String, String> productBuilder2 = productBuilder3.build();
        Intrinsics.checkExpressionValueIsNotNull((Object) productBuilder2, "builder.build()");
        sendEvent(productBuilder2);
    }

    @Override
    public void trackUri(Uri uri) {
        // The base class handles the URI first; storing it afterwards makes every later hit carry
        // its campaign parameters.
        super.trackUri(uri);
        this.deepLinkUri = uri;
    }

    @Override
    public void trackIntent(Intent intent) {
        // The intent is handed straight to the Google Analytics campaign receiver, as if the
        // broadcast had been delivered to it, using the application as context.
        CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
        campaignTrackingReceiver.onReceive(application, intent);
    }

    /**
     * init calls this factory, and a subclass can override it to supply a different
     * GoogleAnalyticsService.
     */
    protected GoogleAnalyticsService getGoogleAnalyticsService() {
        Application application = this.application;
        Intrinsics.checkExpressionValueIsNotNull((Object) application, "application");
        return new DefaultGoogleAnalyticsService(application);
    }

    /**
     * Writes the code into a tracker field, so it applies to all later hits; does nothing before
     * init.
     */
    public final void setTrackerCurrency(String currencyCode) {
        Intrinsics.checkParameterIsNotNull(currencyCode, "currencyCode");
        GoogleAnalyticsTracker googleAnalyticsTracker2 = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker2 != null) {
            googleAnalyticsTracker2.set("&cu", currencyCode);
        }
    }

    /**
     * Tracker-level state used by the next screen-view hit; does nothing before init.
     */
    public final void setCurrentScreenName(String screenName) {
        Intrinsics.checkParameterIsNotNull(screenName, "screenName");
        GoogleAnalyticsTracker googleAnalyticsTracker2 = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker2 != null) {
            googleAnalyticsTracker2.setScreenName(screenName);
        }
    }

    /**
     * Single exit point for all hits; calls made before init are dropped without error.
     */
    public final void sendEvent(Map<String, String> eventParams) {
        Intrinsics.checkParameterIsNotNull(eventParams, "eventParams");
        GoogleAnalyticsTracker googleAnalyticsTracker2 = this.googleAnalyticsTracker;
        if (googleAnalyticsTracker2 != null) {
            googleAnalyticsTracker2.send(eventParams);
        }
    }

    @Override
    public void setFlag(String key, String name, boolean value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
    }

    @Override
    public void setAttribute(String key, String name, String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
    }

    /**
     * Holder for the logger; the public constructor with the marker argument only delegates to the
     * private one, and the only instance created here is companion.
     */
    public static final class Constants extends KLogging {
        private Constants() {
        }

        public Constants(DefaultConstructorMarker marker) {
            this();
        }
    }
}
