/*
 * Three-way status for whether a category selection is done, needed or not needed.
 */
package com.raltalor.purple.android.kiosk.purple;

public enum CategorySelectionStatus {
    DONE, NEEDED, NOT_NEEDED;
}
