package com.raltalor.purple.android.kiosk.purple.entitlement;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.proxy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestStore;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import io.reactivex.Completable;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native login screen on the real entitlement manager, store and the backend's sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private PurpleEntitlementManager entitlementManager;
    private StoreManager store;
    private EntitlementFragment fragment;
    private int kioskSyncs;
    private Issue entitledIssue;

    @Before
    public void setUp() throws Exception {
        KioskTestSupport.trampolineRx();
        backend = new KioskBackendServer(folder.getRoot()).start();
        backend.entitlements().addAccount("reader", "secret", Collections.singletonList("premium"),
                Collections.singletonList("news-3"), null);
        KioskAppConfig config = new KioskAppConfig(RuntimeEnvironment.getApplication(), null) {
            @Override
            public boolean isEntitlementEnabled() {
                return true;
            }

            @Override
            public boolean isConfigFeatureEnabled() {
                return false;
            }
        };
        TestStore stack = new TestStore(backend, config);
        entitlementManager = stack.entitlement;
        store = stack.store;
        // the kiosk as the login screen uses it: a sync after the logout
        KioskManager kiosk = proxy(KioskManager.class, (proxy, method, args) -> method.getName().equals("sync")
                ? Completable.fromAction(() -> kioskSyncs++) : null);
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        PresenterHostActivity.component = KioskTestSupport.component(config, stack.eventBus, injected -> {
            if (injected instanceof EntitlementFragment) {
                EntitlementFragment login = (EntitlementFragment) injected;
                KioskBaseFragmentMembersInjector.injectEventBus(login, fragmentBus);
                EntitlementFragment_MembersInjector.injectPresenter(login, () -> new EntitlementPresenter(
                        config, entitlementManager, store, kiosk, stack.connectivity, null, null, null, stack.eventBus));
            }
        });
        fragment = KioskTestSupport.show(EntitlementFragment.newInstance());
        idle();
        entitledIssue = new Issue();
        entitledIssue.setId("news-3");
        entitledIssue.setLocked(true);
    }

    @After
    public void tearDown() {
        backend.stop();
        PresenterHostActivity.component = null;
        KioskTestSupport.resetRx();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return fragment.getView().findViewById(id);
    }

    private void logIn(String username, String password) {
        ((EditText) view(R.id.edit_username)).setText(username);
        ((EditText) view(R.id.edit_password)).setText(password);
        view(R.id.btn_entitlement_login_logout).performClick();
        idle();
    }

    private AlertDialog dialog(String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void loggingInAndOutOnTheLoginScreen() {
        assertFalse(store.isExpired(entitledIssue));

        logIn("reader", "secret");

        assertTrue(entitlementManager.isLoggedIn());
        assertEquals("reader", ((TextView) view(R.id.txt_entitlement_username)).getText().toString());
        assertEquals("Log out", ((TextView) view(R.id.btn_entitlement_login_logout)).getText().toString());
        assertTrue("the account's issues are open", store.isExpired(entitledIssue));

        view(R.id.btn_entitlement_login_logout).performClick();
        dialog(LogoutDialogFragment.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(entitlementManager.isLoggedIn());
        assertFalse(store.isExpired(entitledIssue));
        assertEquals("the kiosk sync removes the issues that lost their entitlement", 1, kioskSyncs);
        assertEquals("Log in", ((TextView) view(R.id.btn_entitlement_login_logout)).getText().toString());
    }

    @Test
    public void unknownCredentialsShowTheServersErrorAndLogNobodyIn() {
        logIn("reader", "guess");

        assertFalse(entitlementManager.isLoggedIn());
        AlertDialog error = dialog(ErrorDialogFragment.TAG);
        assertEquals("Login failed", ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.entitlement_error_wrong_credentials),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(store.isExpired(entitledIssue));
    }
}
