package com.raltalor.purple.android.app;

/**
 * The reading session of the presenter, as the presenter's {@code AppComponent} hands it out. No caller in the tree
 * uses a member of it yet, so it declares none: the type only joins {@code AppComponent} with its implementations.
 */
public interface SessionManager {
}
