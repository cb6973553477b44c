package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.app.ActionUrlDelegate;

public final class KioskActivityMembersInjector {
  private KioskActivityMembersInjector() {
  }

  public static void injectBookmarks(PurpleKioskActivity instance, ActionUrlDelegate actionUrlDelegate) {
    instance.actionUrlDelegate = actionUrlDelegate;
  }
}
