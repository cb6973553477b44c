/*
 * Host contract for kiosk fragments: a ToolbarHost that also exposes its KioskApplication.
 */
package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.app.ToolbarHost;

public interface KioskActivity extends ToolbarHost {
    KioskApplication getKioskApplication();
}
