package com.raltalor.purple.android.app.config;

/**
 * The release mode of the app build, read from the {@code mode} string resource ("test" or "release").
 */
public enum ReleaseMode {

    /** A test build: preview content, verbose logging, test purchases. */
    TEST,

    /** A release build as published in the store. */
    RELEASE
}
