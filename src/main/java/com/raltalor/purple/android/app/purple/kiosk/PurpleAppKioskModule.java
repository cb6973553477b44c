package com.raltalor.purple.android.app.purple.kiosk;

import dagger.Module;

/**
 * The module of the kiosk activity's component ({@code PurpleKioskActivityComponent}). The kiosk activity takes all
 * it is injected with from the app component, so this module binds nothing of its own: the generated builder of the
 * kiosk activity's component accepts it and keeps nothing from it.
 */
@Module
public final class PurpleAppKioskModule {
}
