/*
 * Declares an injector for ChannelFragment, plus a Builder that takes a ChannelFragmentModule and
 * returns the component from build().
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.channel.ChannelFragment;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFragmentModule;

public interface KioskChannelFragmentComponent {
  void inject(ChannelFragment kioskChannelFragment);

  public static interface Builder {
    Builder channelFragmentModule(ChannelFragmentModule module);

    KioskChannelFragmentComponent build();
  }
}
