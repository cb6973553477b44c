package com.raltalor.purple.android.presenter.storytelling.tracking.events.screen;

import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.presenter.storytelling.tracking.events.ContentTrackingEvent;

import java.util.Map;

/**
 * The screen view of a content (issue) opened in the reader, with the properties of its publication and of the issue
 * (the issue's win over the publication's of the same name).
 */
public class IssueOpenedEvent extends ContentTrackingEvent implements TrackViewEvent {

    public IssueOpenedEvent(final String contentId, final String contentName, final Map<String, String> properties) {
        super("PRESENTER_ISSUE", contentId, contentName);
        for (Map.Entry<String, String> property : properties.entrySet()) {
            addOptionalParameter(property.getKey(), property.getValue());
        }
    }
}
