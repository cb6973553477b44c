package com.raltalor.purple.android.app.purple.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.purple.HasPurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import io.reactivex.Observable;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.inject.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HTML onboarding over its real view model: the page of the dynamic resources shows in the web view, the page's
 * closeOnboarding() records it as shown, and a page that fails to load closes it at once.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFragmentTest {

    private static String onboardingUrl;
    private static File resources;
    private static PersistentDataService persistence;
    private static final List<String> handledActionUrls = new ArrayList<>();

    /** The app's screen as the activity component injects it. */
    public static class HostActivity extends AppCompatActivity implements HasPurpleActivityComponent {
        private final PurpleActivityComponent component = new PurpleActivityComponent() {
            @Override
            public void inject(OnboardingFragment target) {
                target.trackingManager = proxy(TrackingManager.class, (name, args) -> name.startsWith("is") ? Boolean.TRUE : null);
                target.viewModelFactory = viewModelFactory();
                target.actionUrlManager = proxy(ActionUrlManager.class, (name, args) -> {
                    handledActionUrls.add((String) args[0]);
                    return Boolean.TRUE;
                });
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleActivityComponent getPurpleActivityComponent() {
            return component;
        }
    }

    interface Answer {
        Object answer(String name, Object[] args);
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, method, args) -> answer.answer(method.getName(), args));
    }

    /** The app resources as the resource manager keeps them: a named file of the extracted folder, else a load error. */
    static FontManager appResources() {
        return proxy(FontManager.class, (name, args) -> {
            if (name.equals("downloadFont")) {
                File file = new File(resources, (String) args[0]);
                return file.exists() ? Observable.just(file) : Observable.error(new java.io.FileNotFoundException(file.getPath()));
            }
            return null;
        });
    }

    static ViewModelFactory viewModelFactory() {
        ConfigurationManager config = proxy(ConfigurationManager.class, (name, args) -> name.equals("getBaseUrl") ? onboardingUrl : null);
        Map<Class<? extends ViewModel>, Provider<ViewModel>> providers = new HashMap<>();
        HtmlOnboardingFragmentViewModelFactory factory =
                HtmlOnboardingFragmentViewModelFactory.create(() -> persistence, OnboardingFragmentTest::appResources, () -> config);
        providers.put(HtmlOnboardingFragmentViewModel.class, factory::get);
        return new ViewModelFactory(providers);
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        persistence = new SimplePersistentDataService(context.getResources(),
                context.getSharedPreferences("onboarding-test", Context.MODE_PRIVATE));
        resources = Files.createTempDirectory("resources").toFile();
        File page = new File(resources, "onboarding/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html><body>Welcome</body></html>".getBytes("UTF-8"));
        onboardingUrl = "resource://dynamic/onboarding/index.html?lang=en";
        handledActionUrls.clear();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static OnboardingFragment show(HostActivity activity, boolean appStart) {
        OnboardingFragment fragment = OnboardingFragment.newInstance(appStart);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "onboarding").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static boolean shown() {
        return persistence.restore(R.string.pref_app_onboarding_shown, false);
    }

    @Test
    public void showsThePageAndClosingItForGoodRecordsItAsShown() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        OnboardingFragment fragment = show(activity, true);
        WebView webView = fragment.getView().findViewById(R.id.webview_onboarding);

        String expected = "file://" + new File(resources, "onboarding/index.html").getAbsolutePath() + "?lang=en";
        await(() -> expected.equals(shadowOf(webView).getLastLoadedUrl()));
        assertNotNull(shadowOf(webView).getJavascriptInterface("_onboarding"));

        // the page's script calls the bridge
        ((OnboardingJavascriptInterface) shadowOf(webView).getJavascriptInterface("_onboarding")).closeOnboarding(false);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("onboarding"));
    }

    @Test
    public void closingWithShowAgainOrOutsideTheStartRecordsNothing() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        OnboardingFragment fragment = show(activity, true);
        fragment.onCloseOnboarding(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("onboarding"));

        OnboardingFragment opened = show(activity, false);
        await(() -> opened.getView() != null);
        opened.onCloseOnboarding(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown());
    }

    @Test
    public void closesAtOnceWhenThePageCannotBeLoaded() throws Exception {
        onboardingUrl = "resource://dynamic/onboarding/missing.html";
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        show(activity, true);

        await(() -> activity.getSupportFragmentManager().findFragmentByTag("onboarding") == null);
        assertFalse(shown());
    }

    @Test
    public void actionUrlsOfThePageAreFilteredWhileItShows() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        OnboardingFragment fragment = show(activity, true);
        WebView webView = fragment.getView().findViewById(R.id.webview_onboarding);

        boolean overridden = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "purple://app/settings/open");

        assertTrue(overridden);
        assertEquals(0, handledActionUrls.size());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "file://" + new File(resources, "onboarding/next.html").getAbsolutePath()));
    }
}
