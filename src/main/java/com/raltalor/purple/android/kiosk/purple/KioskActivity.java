package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;

/**
 * The base of an activity of the kiosk module that shows kiosk screens outside the app's kiosk activity (the kiosk
 * activity its generated injector, {@link KioskActivityMembersInjector}, names): it builds the kiosk's activity
 * component from the kiosk context, is injected by it (the kiosk's action urls, issue storage and app settings) and
 * hands the component to its kiosk screens ({@link HasPurpleKioskActivityComponent}).
 */
public abstract class KioskActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent {

    ActionUrlManager actionUrlManager;

    IssueStorage issueStorage;

    SettingsManager appState;

    private PurpleKioskContextActivityComponent component;

    /** @return the kiosk whose screens this activity shows */
    protected abstract KioskApplication getKioskApplication();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        component = ((HasPurpleKioskContextComponent) getKioskApplication()).getContextComponent()
                .activityComponentBuilder()
                .activity(this)
                .kioskModule(new KioskModule(this, getSupportFragmentManager()))
                .build();
        component.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
        return component;
    }
}
