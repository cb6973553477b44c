/*
 * Builds a KIOSK_PUBLICATION view-tracking event that carries the given publication's id and
 * display name as parameters; a null publication throws in the constructor.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.preview;

import com.raltalor.purple.android.kiosk.analytics.view.KioskTrackViewEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

public class PublicationEvent extends KioskTrackViewEvent
{

    public PublicationEvent(Publication2 publication)
    {
        super("KIOSK_PUBLICATION");
        addOptionalParameter("PUBLICATION_ID", publication.getId());
        addOptionalParameter("PUBLICATION_NAME", publication.getDisplayName());
    }
}
