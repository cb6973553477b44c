package com.raltalor.purple.android.app.purple.onboarding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModel;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.raltalor.purple.android.app.purple.DefaultActionUrlHandler;
import com.raltalor.purple.android.app.purple.DefaultActionUrlManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.inject.Provider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The HTML onboarding at the app's start, with the onboarding switched on: the kiosk's first start opens it through
 * the app's action url ({@link DefaultActionUrlHandler}) with the page of the dynamic resources that
 * {@code app_onboarding_url} names; closed for good, it is recorded and the next start goes straight to the kiosk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FeaturesTestApp.class)
public class OnboardingAtStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        FeaturesTestApp app = (FeaturesTestApp) RuntimeEnvironment.getApplication();
        app.connect(server);
        app.config = new AppConfig(app, new PurpleSettingsManager(app, app.storage), null) {
            @Override
            public boolean isTrackingEnabled() {   // app_onboarding_enabled
                return true;
            }
        };
        app.actionUrls = new DefaultActionUrlManager(app);
        new DefaultActionUrlHandler(app, app.actionUrls, app.config, null, null);
        ResourceManager resources = new ResourceManager(app, app.storage, app.config, null, null);
        Provider<ViewModel> viewModel = () -> new HtmlOnboardingFragmentViewModel(app.storage, resources, app.config);
        app.inject = target -> {
            if (target instanceof OnboardingFragment) {
                OnboardingFragment onboarding = (OnboardingFragment) target;
                onboarding.trackingManager = KioskTestSupport.stub(TrackingManager.class);
                onboarding.viewModelFactory = new ViewModelFactory(
                        Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(HtmlOnboardingFragmentViewModel.class, viewModel));
                onboarding.actionUrlManager = app.actionUrls;
            }
            return target instanceof OnboardingFragment;
        };
        File page = new File(app.getFilesDir(), "resources/default/onboarding/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><body>Welcome</body></html>".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment content(PurpleKioskActivity kiosk) {
        return kiosk.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static WebView page(PurpleKioskActivity kiosk) {
        return content(kiosk) instanceof OnboardingFragment ? content(kiosk).getView().findViewById(R.id.webview_onboarding) : null;
    }

    @Test
    public void theFirstStartShowsTheOnboardingUntilItIsClosedForGood() {
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class).setup().get();
        ScreensTestApp.waitFor(() -> page(kiosk) != null && shadowOf(page(kiosk)).getLastLoadedUrl() != null);

        assertNotNull("no onboarding: " + content(kiosk), page(kiosk));
        assertTrue(String.valueOf(content(kiosk)), shadowOf(page(kiosk)).getLastLoadedUrl().endsWith("/resources/default/onboarding/index.html"));
        ((OnboardingJavascriptInterface) shadowOf(page(kiosk)).getJavascriptInterface("_onboarding")).closeOnboarding(false);
        ScreensTestApp.waitFor(() -> content(kiosk) instanceof ScreensTestApp.HomeFragment);
        assertTrue(String.valueOf(content(kiosk)), content(kiosk) instanceof ScreensTestApp.HomeFragment);
        assertTrue(((FeaturesTestApp) RuntimeEnvironment.getApplication()).storage.restore(R.string.pref_app_onboarding_shown, false));

        PurpleKioskActivity next = Robolectric.buildActivity(PurpleKioskActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(content(next)), content(next) instanceof ScreensTestApp.HomeFragment);
        assertFalse(next.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OnboardingFragment));
    }
}
