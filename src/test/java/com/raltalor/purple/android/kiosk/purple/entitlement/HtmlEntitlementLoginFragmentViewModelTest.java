package com.raltalor.purple.android.kiosk.purple.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementSession;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.entitlement.LoginStateChange;
import com.raltalor.purple.android.kiosk.entitlement.LogoutResult;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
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
public class HtmlEntitlementLoginFragmentViewModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String loginUrl = "";
    private boolean customUi;
    private boolean forcedLogin;
    private int kioskSyncs;
    private final List<Object> states = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    private final List<MetadataManager.ConfigListener> metadataProviders = new ArrayList<>();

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

    private HtmlEntitlementLoginFragmentViewModel viewModel(LoginMode mode) {
        Application app = RuntimeEnvironment.getApplication();
        KioskAppConfig config = new KioskAppConfig(app, null) {
            @Override
            public boolean isEntitlementCustomUiEnabled() {
                return customUi;
            }

            @Override
            public String getEntitlementCustomUiLoginUrl() {
                return loginUrl;
            }

            @Override
            public boolean isEntitlementAppStartForcedLoginEnabled() {
                return forcedLogin;
            }
        };
        HtmlEntitlementLoginFragmentViewModel viewModel = new HtmlEntitlementLoginFragmentViewModel(config, new Resources(), new Metadata(),
                new Kiosk(), new SignedOut(), mode);
        viewModel.getViewState().observeForever(states::add);
        viewModel.getEvents().observeForever(events::add);
        return viewModel;
    }

    private String loadedUrl() {
        Object state = states.get(states.size() - 1);
        assertTrue(String.valueOf(state), state instanceof HtmlEntitlementLoginFragmentViewModel.ViewState.Loaded);
        return ((HtmlEntitlementLoginFragmentViewModel.ViewState.Loaded) state).getUrl();
    }

    @Test
    public void theConfiguredLoginPageIsLoadedAndTellsItsMode() {
        customUi = true;
        loginUrl = "http://127.0.0.1:8900/entitlement/login.html";

        HtmlEntitlementLoginFragmentViewModel viewModel = viewModel(LoginMode.RELOGIN);

        assertEquals(loginUrl, loadedUrl());
        assertEquals("relogin", metadataProviders.get(0).resolve("entitlement_login_mode"));
        viewModel.onCleared();
        assertTrue(metadataProviders.isEmpty());
    }

    @Test
    public void aDynamicResourcePageIsLoadedFromItsDownloadedFile() {
        loginUrl = "resource://dynamic/login.html?style=dark";

        viewModel(LoginMode.NORMAL);

        String url = loadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/login.html?style=dark"));
    }

    @Test
    public void withoutAPageTheScreenStaysBlank() {
        customUi = true;
        loginUrl = "  ";

        viewModel(LoginMode.NORMAL);

        assertEquals("about:blank", loadedUrl());
    }

    @Test
    public void closingAReloginSyncsTheKioskFirst() {
        viewModel(LoginMode.RELOGIN).closeRequested();

        assertEquals(1, kioskSyncs);
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof HtmlEntitlementLoginFragmentViewModel.Event.CloseEvent);
    }

    @Test
    public void aForcedLoginAtAppStartCannotBeClosed() {
        forcedLogin = true;
        viewModel(LoginMode.APP_START_LOGIN).closeRequested();
        assertTrue(events.isEmpty());

        forcedLogin = false;
        viewModel(LoginMode.APP_START_LOGIN).closeRequested();
        assertTrue(events.get(0) instanceof HtmlEntitlementLoginFragmentViewModel.Event.ContinueToKioskEvent);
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
            return Observable.just(getFontFile(url));
        }
    }

    private final class Metadata implements MetadataManager {
        @Override
        public String resolve(String key) {
            return null;
        }

        @Override
        public void addListener(ConfigListener listener) {
            metadataProviders.add(listener);
        }

        @Override
        public void removeListener(ConfigListener listener) {
            metadataProviders.remove(listener);
        }
    }

    private static final class SignedOut implements EntitlementManager {
        @Override public Single<EntitlementSession> login(String username) { return Single.never(); }
        @Override public Single<EntitlementSession> loginWithPassword(String username, String password) { return Single.never(); }
        @Override public Single<EntitlementSession> loginWithCredentials(String accessToken, String refreshToken, String loginName, List<String> roles) { return Single.never(); }
        @Override public Single<EntitlementSession> autoLogin() { return Single.never(); }
        @Override public Single<LogoutResult> logout() { return Single.never(); }
        @Override public Observable<LoginStateChange> observeLoginState() {
            return Observable.just(new LoginStateChange(LoginState.LOGGED_OUT, LoginStateChangeReason.NONE));
        }
        @Override public String getAccessToken() { return null; }
        @Override public String getUsername() { return null; }
        @Override public void updateAccessToken(String accessToken) { throw new UnsupportedOperationException(); }
        @Override public void updateLoginName(String loginName) { throw new UnsupportedOperationException(); }
        @Override public boolean isLoggedIn() { return false; }
        @Override public boolean isEntitled() { return false; }
    }

    private final class Kiosk implements KioskManager {
        @Override public String getKioskId() { return "kiosk"; }
        @Override public Maybe<Issue> observeIssue(String id) { return Maybe.empty(); }
        @Override public Single<Catalog> loadKiosk() { return Single.just(new Catalog()); }
        @Override public Observable<Catalog> observeKiosk() { return Observable.empty(); }
        @Override public Maybe<Publication> getIssueDetails(String id) { return Maybe.empty(); }
        @Override public Completable sync() { return Completable.fromAction(() -> kioskSyncs++); }
        @Override public Completable deleteIssue(Publication publication) { return Completable.complete(); }
        @Override public void addListener(Listener listener, boolean replay) { throw new UnsupportedOperationException(); }
        @Override public void addListener(Listener listener) { throw new UnsupportedOperationException(); }
        @Override public void removeListener(Listener listener) { throw new UnsupportedOperationException(); }
        @Override public void refresh() { throw new UnsupportedOperationException(); }
        @Override public void updateProgress(String id, int progress) { throw new UnsupportedOperationException(); }
    }
}
