package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragment;
import com.raltalor.purple.android.kiosk.purple.channels.KioskChannelFragmentModule;

public interface KioskChannelFragmentComponent {
  void inject(KioskChannelFragment kioskChannelFragment);

  public static interface Builder {
    Builder kioskChannelFragmentModule(KioskChannelFragmentModule module);

    KioskChannelFragmentComponent build();
  }
}
