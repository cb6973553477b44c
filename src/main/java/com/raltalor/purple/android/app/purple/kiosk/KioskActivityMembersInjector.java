package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;

public final class KioskActivityMembersInjector {
  private KioskActivityMembersInjector() {
  }

  public static void injectBookmarks(PurpleKioskActivity instance, ActionUrlDelegate actionUrlDelegate) {
    instance.actionUrlDelegate = actionUrlDelegate;
  }

  public static void injectPersistentDataService(PurpleKioskActivity instance, PersistentDataService persistentDataService) {
    instance.persistentDataService = persistentDataService;
  }
}
