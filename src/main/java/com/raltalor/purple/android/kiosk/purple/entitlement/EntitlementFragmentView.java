/*
 * Marker view type for the entitlement fragment; it adds nothing to EntitlementView.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

public interface EntitlementFragmentView extends EntitlementView {

}
