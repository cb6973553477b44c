package com.raltalor.purple.android.kiosk.purple.subscriptions.codes;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.message;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.DeleteSubscriptionCodeDialogFragment;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragmentMembersInjector;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestStore;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeDuplicateDialogFragment;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeInvalidDialogFragment;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseManager;
import com.raltalor.purple.backend.KioskBackendServer;

import de.psdev.asyncotto.AsyncOttoBus;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The subscription codes screen on the real store ({@link PurchaseManager}) and the backend's code verification. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCodesFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer backend;
    private PurchaseManager store;
    private SubscriptionCodesFragment fragment;

    @Before
    public void setUp() throws Exception {
        backend = new KioskBackendServer(folder.getRoot()).start();
        KioskAppConfig config = new KioskAppConfig(RuntimeEnvironment.getApplication(), null) {
            @Override
            public boolean isCouponsEnabled() {
                return true;
            }
        };
        TestStore stack = new TestStore(backend, config);
        store = stack.store;
        KioskManagerImpl kiosk = new KioskManagerImpl(stack.app, stack.kiosk, stub(MenuManager.class),
                stub(IssueStorage.class), stack.connectivity, null, null, null, store, stack.preferences, config,
                stack.entitlement, stub(ActionUrlManager.class), null, null, null, null, null);
        AsyncOttoBus fragmentBus = new AsyncOttoBus("test");
        PresenterHostActivity.component = KioskTestSupport.component(config, stack.eventBus, injected -> {
            if (injected instanceof SubscriptionCodesFragment) {
                SubscriptionCodesFragment codes = (SubscriptionCodesFragment) injected;
                KioskBaseFragmentMembersInjector.injectEventBus(codes, fragmentBus);
                SubscriptionCodesFragmentInjector.injectKioskManagerImpl(codes, kiosk);
                SubscriptionCodesFragmentInjector.injectKioskAppConfig(codes, config);
                SubscriptionCodesFragmentInjector.injectStoreManager(codes, store);
                SubscriptionCodesFragmentInjector.injectConnectivityMonitor(codes, stack.connectivity);
            }
        });
        fragment = KioskTestSupport.show(SubscriptionCodesFragment.newInstance(null));
    }

    @After
    public void tearDown() {
        backend.stop();
        PresenterHostActivity.component = null;
    }

    private void enter(String code) {
        ((EditText) fragment.getView().findViewById(R.id.edit_subscription_code)).setText(code);
        fragment.getView().findViewById(R.id.btn_add_subscription_code).performClick();
    }

    private ViewGroup codeList() {
        return fragment.getView().findViewById(R.id.container_subscription_codes_list);
    }

    private AlertDialog dialog(String tag) {
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(tag);
        return dialog == null ? null : (AlertDialog) dialog.getDialog();
    }

    @Test
    public void aCodeTheBackendKnowsIsAddedListedAndRemoved() {
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);

        enter("print-2024");
        idleUntil(() -> codeList().getChildCount() == 1);

        View row = codeList().getChildAt(0);
        assertEquals("PRINT-2024", ((TextView) row.findViewById(R.id.txt_subscription_code)).getText().toString());
        assertEquals(View.VISIBLE, codeList().getVisibility());
        assertEquals("PRINT-2024", store.getCodes().iterator().next().getCode());
        assertEquals("", ((EditText) fragment.getView().findViewById(R.id.edit_subscription_code)).getText().toString());

        row.findViewById(R.id.btn_delete_subscription_code).performClick();
        AlertDialog confirm = dialog(DeleteSubscriptionCodeDialogFragment.TAG);
        assertEquals("Delete the code PRINT-2024?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> store.getCodes().isEmpty());

        assertEquals(0, codeList().getChildCount());
        assertEquals(View.GONE, codeList().getVisibility());
    }

    @Test
    public void aCodeTheBackendDoesNotKnowShowsTheInvalidDialogAndIsNotKept() {
        enter("nope");
        idleUntil(() -> dialog(SubscriptionCodeInvalidDialogFragment.TAG) != null);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_subscription_code_invalid_message),
                message(dialog(SubscriptionCodeInvalidDialogFragment.TAG)));
        assertTrue(store.getCodes().isEmpty());
        assertEquals(0, codeList().getChildCount());
    }

    @Test
    public void aCodeAddedTwiceShowsTheDuplicateDialogWithoutAskingAgain() {
        backend.entitlements().addCode("PRINT-2024", Collections.singletonList("news-2"), null);
        enter("PRINT-2024");
        idleUntil(() -> codeList().getChildCount() == 1);
        assertNull(dialog(SubscriptionCodeDuplicateDialogFragment.TAG));

        enter("print-2024");

        AlertDialog duplicate = dialog(SubscriptionCodeDuplicateDialogFragment.TAG);
        assertNotNull(duplicate);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subscription_code_duplicate), message(duplicate));
        assertEquals(1, store.getCodes().size());
    }
}
