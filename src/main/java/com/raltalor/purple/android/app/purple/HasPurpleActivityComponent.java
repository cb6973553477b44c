package com.raltalor.purple.android.app.purple;

/**
 * An activity that hands its {@link PurpleActivityComponent} to the fragments it hosts.
 */
public interface HasPurpleActivityComponent {

    PurpleActivityComponent getPurpleActivityComponent();
}
