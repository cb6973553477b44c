package com.raltalor.purple.android.kiosk.purple.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtmlManageSubscriptionsFragmentViewModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private boolean customUi = true;
    private String pageUrl = "";
    private final List<String> downloads = new ArrayList<>();
    private final List<HtmlManageSubscriptionsFragmentViewModel.ViewState> states = new ArrayList<>();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private HtmlManageSubscriptionsFragmentViewModel.ViewState shownState() {
        KioskAppConfig config = new KioskAppConfig(RuntimeEnvironment.getApplication(), null) {
            @Override
            public boolean isSubscriptionCustomUiEnabled() {
                return customUi;
            }

            @Override
            public String getSubscriptionCustomUiUrl() {
                return pageUrl;
            }
        };
        new HtmlManageSubscriptionsFragmentViewModel(config, new Resources()).getViewState().observeForever(states::add);
        return states.get(states.size() - 1);
    }

    @Test
    public void theConfiguredSubscriptionPageIsShown() {
        pageUrl = "http://127.0.0.1:8900/subscriptions/manage.html";

        HtmlManageSubscriptionsFragmentViewModel.ViewState state = shownState();

        assertEquals(new HtmlManageSubscriptionsFragmentViewModel.ViewState.Loaded(pageUrl), state);
        assertTrue(states.contains(HtmlManageSubscriptionsFragmentViewModel.ViewState.Loading.INSTANCE));
        assertTrue(downloads.isEmpty());
    }

    @Test
    public void aDynamicResourcePageIsDownloadedAndShownFromItsFile() {
        pageUrl = "resource://dynamic/subscriptions.html?theme=dark";

        HtmlManageSubscriptionsFragmentViewModel.ViewState state = shownState();

        assertEquals(1, downloads.size());
        String url = ((HtmlManageSubscriptionsFragmentViewModel.ViewState.Loaded) state).getUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/subscriptions.html?theme=dark"));
    }

    @Test
    public void withoutAPageOrWithTheCustomUiOffTheScreenGetsAnError() {
        pageUrl = " ";
        assertTrue(shownState() instanceof HtmlManageSubscriptionsFragmentViewModel.ViewState.Error);

        customUi = false;
        pageUrl = "http://127.0.0.1:8900/subscriptions/manage.html";
        assertTrue(shownState() instanceof HtmlManageSubscriptionsFragmentViewModel.ViewState.Error);
    }

    /** The app's resources: a dynamic resource is downloaded to a file. */
    private final class Resources implements FontManager {
        @Override
        public void registerListener(FontListener listener) {
            throw new UnsupportedOperationException();
        }

        @Override
        public File getFontFile(String filename) {
            return new File(folder.getRoot(), filename);
        }

        @Override
        public Typeface loadTypeface(String filename) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Observable<File> downloadFont(String url) {
            downloads.add(url);
            return Observable.just(getFontFile(url));
        }
    }
}
