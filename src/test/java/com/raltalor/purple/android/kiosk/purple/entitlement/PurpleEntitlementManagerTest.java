package com.raltalor.purple.android.kiosk.purple.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.app.AccountStore;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager.LoginState;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.backend.KioskBackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class PurpleEntitlementManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private Retrofit retrofit;
    private SimplePersistentDataService preferences;
    private final List<List<String>> roleUpdates = new ArrayList<>();
    private PurpleEntitlementManager manager;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.getRoot()).start();
        backend.entitlements().addAccount("reader", "secret", Collections.singletonList("premium"), null, Collections.singletonList("news"));
        retrofit = new Retrofit.Builder()
                .baseUrl(backend.url())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        preferences = new SimplePersistentDataService(app.getResources(), app.getSharedPreferences("kiosk", Context.MODE_PRIVATE));
        manager = newManager(app);
    }

    private PurpleEntitlementManager newManager(Application app) {
        AccountStore accountStore = new AccountStore() {
            @Override
            public void setRoles(List<String> roles) {
                roleUpdates.add(roles);
            }

            @Override
            public boolean isRestricted(AppMenuEntry menuEntry) {
                return false;
            }
        };
        MetadataManager metadata = new MetadataManager() {
            @Override
            public String resolve(String key) {
                return null;
            }

            @Override
            public void addListener(ConfigListener listener) {
            }

            @Override
            public void removeListener(ConfigListener listener) {
            }
        };
        return new PurpleEntitlementManager(new KioskAppConfig(app, null), preferences, retrofit, retrofit.create(EntitlementAPI.class),
                new KioskEventBusImpl(), accountStore, metadata);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private LoginState state() {
        return manager.observeLoginState().blockingFirst().getState();
    }

    @Test
    public void loginStoresTheTokensAndRoles() {
        manager.loginWithPassword("reader", "secret").blockingGet();

        assertTrue(manager.isLoggedIn());
        assertTrue(manager.isEntitled());
        assertEquals(LoginState.LOGGED_IN, state());
        assertEquals("reader", manager.getUsername());
        assertEquals(Collections.singletonList("premium"), roleUpdates.get(roleUpdates.size() - 1));
        assertTrue(manager.getRefreshToken() != null);
        // the session survives a restart of the app
        assertTrue(newManager(RuntimeEnvironment.getApplication()).isEntitled());
    }

    @Test
    public void unknownCredentialsAreRefused() {
        Throwable error = manager.loginWithPassword("reader", "wrong").ignoreElement().blockingGet();

        assertTrue(String.valueOf(error), error instanceof EntitlementException);
        assertEquals(Integer.valueOf(2), ((EntitlementException) error).getErrorCode());
        assertFalse(manager.isLoggedIn());
        assertFalse(manager.isEntitled());
        assertEquals(LoginState.LOGGED_IN_INVALID_CREDENTIALS, state());
    }

    @Test
    public void aSessionTheLoginPageReportsIsTakenOverOnlyWhenTheServerConfirmsIt() {
        LoginResponse page = retrofit.create(EntitlementAPI.class).login("reader", "secret").blockingGet();

        manager.loginWithCredentials(page.getAccessToken(), page.getRefreshToken(), "reader", page.getRoles()).blockingGet();

        assertTrue(manager.isEntitled());
        assertEquals("reader", manager.getUsername());
        assertEquals(page.getRefreshToken(), manager.getRefreshToken());

        Throwable forged = manager.loginWithCredentials("forged", "forged", "intruder", null).ignoreElement().blockingGet();

        assertTrue(String.valueOf(forged), forged instanceof EntitlementException);
        assertFalse(manager.isEntitled());
        assertEquals(LoginState.LOGGED_IN_INVALID_CREDENTIALS, state());
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAfter403() {
        manager.loginWithPassword("reader", "secret").blockingGet();
        String expired = manager.getAccessToken();
        backend.entitlements().expireAccessTokens();

        manager.autoLogin().blockingGet();

        assertNotEquals(expired, manager.getAccessToken());
        assertTrue(manager.isEntitled());
        assertTrue(backend.getRequests().stream().anyMatch(r -> r.startsWith("/entitlement/oauth/refresh")));
    }

    @Test
    public void a403OnRefreshEndsTheEntitlement() {
        manager.loginWithPassword("reader", "secret").blockingGet();
        backend.entitlements().expireAccessTokens();
        backend.entitlements().revokeRefreshTokens();

        Throwable error = manager.autoLogin().ignoreElement().blockingGet();

        assertTrue(String.valueOf(error), error instanceof EntitlementException);
        assertNull(manager.getRefreshToken());
        assertFalse(manager.isEntitled());
        assertEquals(LoginState.LOGGED_IN_INVALID_CREDENTIALS, state());
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() {
        manager.loginWithPassword("reader", "secret").blockingGet();
        String token = manager.getAccessToken();

        assertTrue(manager.logout().blockingGet() instanceof EntitlementOutcome.Success);

        assertFalse(manager.isLoggedIn());
        assertNull(manager.getUsername());
        assertNull(manager.getRefreshToken());
        assertEquals(LoginState.LOGGED_OUT, state());
        assertNull(roleUpdates.get(roleUpdates.size() - 1));
        manager.updateAccessToken(token);
        assertTrue(manager.autoLogin().ignoreElement().blockingGet() instanceof EntitlementException);
    }
}
