package com.raltalor.purple.android.content;

/**
 * Where a store that loads its data in the background stands.
 */
public enum InitializationState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED
}
