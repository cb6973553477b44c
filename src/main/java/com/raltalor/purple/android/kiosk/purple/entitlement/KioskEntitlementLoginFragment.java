package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import javax.inject.Provider;

/**
 * The login screen on its own (native form): shown from the menu, for a new login after the entitlement ran out
 * ({@link LoginMode#RELOGIN}) and at the app start when the app asks for a login there
 * ({@link LoginMode#APP_START_LOGIN}). Once the user is logged in the screen closes (at the app start its presenter
 * goes on to the kiosk).
 */
public class KioskEntitlementLoginFragment
        extends BaseEntitlementFragment<EntitlementFragmentView, EntitlementLoginPresenter>
        implements EntitlementFragmentView {

    private static final String ARG_LOGIN_MODE = "login_mode";

    /** The menu entry of the login screen, marked while it shows. */
    private static final String MENU_ENTRY_LOGIN = "purple://kiosk/entitlement/login/open";

    Provider<EntitlementLoginPresenter> entitlementLoginPresenterProvider;

    MenuManager menuManager;

    public static KioskEntitlementLoginFragment newInstance(LoginMode loginMode) {
        KioskEntitlementLoginFragment fragment = new KioskEntitlementLoginFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_LOGIN_MODE, loginMode.name());
        fragment.setArguments(arguments);
        return fragment;
    }

    public KioskEntitlementLoginFragment() {
        super(true);
    }

    public LoginMode getLoginMode() {
        Bundle arguments = getArguments();
        String mode = arguments != null ? arguments.getString(ARG_LOGIN_MODE) : null;
        return mode != null ? LoginMode.valueOf(mode) : LoginMode.NORMAL;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        super.performInjection(component);
        component.kioskEntitlementLoginComponentBuilder()
                .kioskEntitlementModule(new KioskEntitlementModule(getLoginMode()))
                .build()
                .inject(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_entitlement, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        menuManager.removeItem(MENU_ENTRY_LOGIN);
    }

    /** Logged in: the screen has done its job. */
    @Override
    public void showLoggedInState() {
        closeIfPossible();
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return new ActionBarConfig(true, false, false, getString(R.string.entitlement_login), false, false, true, false);
    }

    @Override
    public EntitlementLoginPresenter createPresenter() {
        return entitlementLoginPresenterProvider.get();
    }
}
