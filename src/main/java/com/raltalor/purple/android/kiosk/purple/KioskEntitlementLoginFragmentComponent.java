package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementModule;

@kotlin.Metadata(
  mv = {1, 1, 13},
  d1 = {
    "\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n"
        + "\u0002\u0010\u0002\n\u0000\n"
        + "\u0002\u0018\u0002\n"
        + "\u0002\b\u0002\bg\u0018\u00002\u00020\u0001:\u0001\u0006J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0007"
  },
  d2 = {
    "Lcom/raltalor/purple/android/kiosk/purple/KioskEntitlementLoginFragmentComponent;",
    "",
    "inject",
    "",
    "kioskEntitlementLoginFragment",
    "Lcom/raltalor/purple/android/kiosk/purple/entitlement/KioskEntitlementLoginFragment;",
    "Builder",
    "app-purple_release"
  }
)
public interface KioskEntitlementLoginFragmentComponent {
  void inject(KioskEntitlementLoginFragment kioskEntitlementLoginFragment);

  @kotlin.Metadata(
    mv = {1, 1, 13},
    d1 = {
      "\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n"
          + "\u0002\u0018\u0002\n\u0002\b\u0002\n"
          + "\u0002\u0018\u0002\n"
          + "\u0000\bg\u0018\u00002\u00020\u0001J\b\u0010\u0002\u001a\u00020\u0003H&J\u0010\u0010\u0004\u001a\u00020\u00002\u0006\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007"
    },
    d2 = {
      "Lcom/raltalor/purple/android/kiosk/purple/KioskEntitlementLoginFragmentComponent$Builder;",
      "",
      "build",
      "Lcom/raltalor/purple/android/kiosk/purple/KioskEntitlementLoginFragmentComponent;",
      "kioskEntitlementModule",
      "module",
      "Lcom/raltalor/purple/android/kiosk/purple/entitlement/KioskEntitlementModule;",
      "app-purple_release"
    }
  )
  public static interface Builder {
    KioskEntitlementLoginFragmentComponent build();

    Builder kioskEntitlementModule(KioskEntitlementModule module);
  }
}
