package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivity;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectActivityModule;
import com.raltalor.purple.android.app.purple.connect.composer.ComposerConnectFragment;

/**
 * The component of the Composer Connect screen: its own HTTP client and Retrofit builder for the Composer on the LAN
 * ({@link ComposerConnectActivityModule}), the discovery and the screen's view models. Made from the activity's
 * {@link PurpleActivityComponent}.
 */
public interface ComposerConnectActivityComponent {

    void inject(ComposerConnectActivity composerConnectActivity);

    void inject(ComposerConnectFragment composerConnectFragment);

    interface Builder {

        Builder module(ComposerConnectActivityModule module);

        ComposerConnectActivityComponent build();
    }
}
