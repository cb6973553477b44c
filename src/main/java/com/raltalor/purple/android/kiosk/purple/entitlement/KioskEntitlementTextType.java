package com.raltalor.purple.android.kiosk.purple.entitlement;

/**
 * The kind of an entitlement login input field, read from the {@code kiosk_entitlement_login_text_field_type}
 * and {@code kiosk_entitlement_login_password_field_type} string resources: plain text, a masked password, or no
 * field at all.
 */
public enum KioskEntitlementTextType {
    TEXT,
    PASSWORD,
    DISABLED
}
