package com.raltalor.purple.android.kiosk.purple.preview;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

public final class KioskIssuePreviewFragmentMembersInjector {

  private KioskIssuePreviewFragmentMembersInjector() {
  }

  public static void injectKioskSettings(KioskIssuePreviewFragment instance, IssueStorage kioskSettings) {
    instance.issueStateManager = kioskSettings;
  }

  public static void injectStoreManager(KioskIssuePreviewFragment instance, StoreManager storeManager) {
    instance.downloadChecker = storeManager;
  }

  public static void injectKioskContext(KioskIssuePreviewFragment instance, KioskApplication kioskContext) {
    instance.navigator = kioskContext;
  }

  public static void injectConnectivityMonitor(
      KioskIssuePreviewFragment instance, ConnectivityMonitor connectivityMonitor) {
    instance.connectivityManager = connectivityMonitor;
  }

  public static void injectContentManager(KioskIssuePreviewFragment instance, ContentManager contentManager) {
    instance.contentManager = contentManager;
  }

  public static void injectKioskManagerImpl(KioskIssuePreviewFragment instance, KioskManagerImpl kioskManagerImpl) {
    instance.eventBus = kioskManagerImpl;
  }
}
