/*
 * Declares a Dagger subcomponent that injects a PurpleKioskActivity using PurpleAppKioskModule;
 * its builder takes the module instance before build() creates the component.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.kiosk.PurpleAppKioskModule;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;

import dagger.Subcomponent;

@Subcomponent(modules = {PurpleAppKioskModule.class})
public interface PurpleKioskActivityComponent {
    void inject(PurpleKioskActivity activity);

    @Subcomponent.Builder
    public interface Builder {
        Builder purpleAppKioskModule(PurpleAppKioskModule module);
        PurpleKioskActivityComponent build();
    }
}
