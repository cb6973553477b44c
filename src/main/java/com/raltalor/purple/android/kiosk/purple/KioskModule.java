/*
 * Binds kiosk helpers to one activity and fragment manager. Each provide call builds a new
 * FragmentNavigator over them, or a new PlaceholderDrawableProvider over the FontManager passed
 * in.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.kiosk.purple.channel.PlaceholderDrawableProvider;

public class KioskModule {

	private final FragmentActivity activity;
	private final FragmentManager fragmentManager;

	/**
	 * createFromKioskContext passes in the fragment's activity and its fragment manager.
	 */
	public KioskModule(FragmentActivity activity, FragmentManager fragmentManager) {
		this.activity = activity;
		this.fragmentManager = fragmentManager;
	}

	public FragmentNavigator provideKioskHelper() {
		return new FragmentNavigator(activity, fragmentManager);
	}

    public PlaceholderDrawableProvider provideAppKioskComponent(final FontManager appComponent) {
        return new PlaceholderDrawableProvider(appComponent);
    }
}
