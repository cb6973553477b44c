package com.raltalor.purple.android.app.tracking.googleanalytics;

import kotlin.Metadata;

@Metadata(
        mv = {1, 1, 13},
        d1 = {"\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0010\b\n\0\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\u0010\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH&J\u0010\u0010\n\u001a\u00020\u00072\u0006\u0010\u000b\u001a\u00020\fH&\u00a8\u0006\r"},
        d2 = {"Lcom/raltalor/purple/android/app/tracking/googleanalytics/GoogleAnalyticsService;", "", "newTracker", "Lcom/raltalor/purple/android/app/tracking/googleanalytics/GoogleAnalyticsTracker;", "trackingId", "", "setAppOptOut", "", "optOut", "", "setLocalDispatchPeriod", "dispatchPeriod", "", "app-tracking-googleanalytics_release"}
)
public interface GoogleAnalyticsService {
    GoogleAnalyticsTracker newTracker(String trackingId);

    void setLocalDispatchPeriod(int dispatchPeriod);

    void setAppOptOut(boolean optOut);
}
