/*
 * Hosts the app's settings screens in one activity. onCreate sets the layout unless
 * resolveSkipLifecycle returns true, and setContentView fires onContentChanged, which sets the
 * title, the up button, the root SettingsFragment and the toolbar colour. Nested preference
 * screens then arrive through onPreferenceStartScreen, each as a new SettingsFragment on the back
 * stack.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;

import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.util.ColorUtils2;

import mu.KLogging;

/**
 * The `SettingsActivity` class is responsible for showing the {@link SettingsFragment} inside the
 * `R.id.container_settings` container of the `R.layout.activity_settings` view.
 */
public final class SettingsActivity extends PurpleBaseActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
    public static final ActivityCompanion Companion = new ActivityCompanion();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!this.resolveSkipLifecycle()) {
            this.setContentView(R.layout.activity_settings);
        }
    }

    @Override
    protected void onComponentReady(PurpleActivityComponent component) {
        // Hands the activity to the component for member injection.
        component.inject(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        this.setActionBarTitle(R.string.settings);
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Skips adding the root fragment when the container already holds one, for example after
        // recreation has restored it, so fragments are not stacked twice.
        if(this.getSupportFragmentManager().findFragmentById(R.id.container_settings) == null) {
            this.getSupportFragmentManager().beginTransaction().replace(R.id.container_settings, new SettingsFragment()).commit();
        }

        Toolbar toolbar = this.toolbar;
        if(toolbar != null) {
            // Applied only when the activity has a toolbar.
            toolbar.setBackgroundColor(ColorUtils2.withOpacity(ContextCompat.getColor(this, R.color.app_actionbar_background_color), 1.0F));
        }

    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat preferenceFragmentCompat, PreferenceScreen preferenceScreen) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // PreferenceFragmentCompat reads this argument as the key of the screen to use as its
        // root, so the new fragment shows only the tapped screen.
        args.putString("android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", preferenceScreen.getKey());
        fragment.setArguments(args);
        transaction.replace(R.id.container_settings, fragment, preferenceScreen.getKey());
        // The screen key serves as both the fragment tag and the back stack entry name, so Back
        // returns to the parent screen.
        transaction.addToBackStack(preferenceScreen.getKey());
        transaction.commit();
        // Returning true tells the preference fragment that the screen change was handled here.
        return true;
    }


    /**
     * A static shortcut to the companion, so Java callers need not go through Companion.
     */
    public static final Intent createStartIntent(Context context) {
        return Companion.createStartIntent(context);
    }

    public static final class ActivityCompanion extends KLogging {
        private ActivityCompanion() {
        }

        public final Intent createStartIntent(Context context) {
            return new Intent(context, SettingsActivity.class);
        }
    }
}
