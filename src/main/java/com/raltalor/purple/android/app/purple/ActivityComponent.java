/*
 * Exposes the application-level component from an activity-level component.
 */
package com.raltalor.purple.android.app.purple;

public interface ActivityComponent {

    PurpleApplicationComponent getApplicationComponent();

}
