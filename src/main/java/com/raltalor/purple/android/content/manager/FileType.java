package com.raltalor.purple.android.content.manager;

/**
 * Whether an entry of a stored content package is a plain file or a directory.
 */
public enum FileType {
    FILE,
    DIRECTORY
}
