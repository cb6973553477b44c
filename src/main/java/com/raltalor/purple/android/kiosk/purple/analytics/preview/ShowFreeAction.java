package com.raltalor.purple.android.kiosk.purple.analytics.preview;

import com.raltalor.purple.android.kiosk.analytics.view.KioskTrackViewEvent;

/** The kiosk's issue list shows all issues (the publication spinner's "all issues" entry). */
public class ShowFreeAction extends KioskTrackViewEvent {

    public ShowFreeAction() {
        super("KIOSK_ALL_ISSUES");
    }
}
