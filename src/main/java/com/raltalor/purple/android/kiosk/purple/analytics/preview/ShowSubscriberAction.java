package com.raltalor.purple.android.kiosk.purple.analytics.preview;

import com.raltalor.purple.android.kiosk.analytics.view.KioskTrackViewEvent;

/** The kiosk's issue list shows the reader's own issues (the publication spinner's "my issues" entry). */
public class ShowSubscriberAction extends KioskTrackViewEvent {

    public ShowSubscriberAction() {
        super("KIOSK_MY_ISSUES");
    }
}
