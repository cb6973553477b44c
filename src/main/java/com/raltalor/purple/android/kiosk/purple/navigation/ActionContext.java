package com.raltalor.purple.android.kiosk.purple.navigation;

import android.content.Intent;

/** The screen an {@link Action} runs in. */
public interface ActionContext {

    void launchActivity(Intent intent);
}
