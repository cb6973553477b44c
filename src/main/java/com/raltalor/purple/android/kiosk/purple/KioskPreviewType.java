package com.raltalor.purple.android.kiosk.purple;

/**
 * How the kiosk previews an issue before it is downloaded or bought, read from the {@code kiosk_preview_type}
 * string resource: not at all, or with the preview content.
 */
public enum KioskPreviewType {
    NONE,
    PREVIEW
}
