/*
 * Wraps share text in a chooser intent for plain text; the caller has to start the returned
 * intent.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ShareCompat;

import com.raltalor.purple.android.app.purple.AppResources;

public final class SharingUtils {
    public static final SharingUtils instance = new SharingUtils();

    private SharingUtils() {
    }

    public static final Intent getShareIntent(String str, Activity activity) {
        // The subject comes from the recommendation string resource and the chooser title from the
        // share resource; the text/plain type limits the chooser to apps that accept plain text.
        Intent createChooserIntent = ShareCompat.IntentBuilder.from(activity).setSubject(activity.getString(AppResources.StringResources.recommendation)).setText(str).setChooserTitle(AppResources.StringResources.share).setType("text/plain").createChooserIntent();
        return createChooserIntent;
    }
}
