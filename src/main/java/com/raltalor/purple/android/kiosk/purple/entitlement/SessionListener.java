/*
 * Declares one callback without arguments, onSessionChanged, for classes that want session-change
 * notifications.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

public interface SessionListener {

  void onSessionChanged();
}
