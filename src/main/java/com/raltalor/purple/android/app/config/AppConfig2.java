package com.raltalor.purple.android.app.config;

/**
 * The app level configuration as injected into the app's services (original name {@code ConfigurationManager}):
 * release mode, tracking and logging switches, base url and the server side {@link AppConfig}.
 */
public interface AppConfig2 extends ConfigurationManager {
}
