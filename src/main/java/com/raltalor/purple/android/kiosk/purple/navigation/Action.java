package com.raltalor.purple.android.kiosk.purple.navigation;

import android.os.Parcelable;

/** A navigation step a kiosk screen is opened with (its arguments carry it); the screen executes it once. */
public interface Action extends Parcelable {

    void execute(ActionContext context);
}
