package com.raltalor.purple.android.commons.text.span;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link URLSpan} that opens its URL from the activity that shows the text, so the viewer starts in that
 * activity's task, and that ignores a click when no app can open the URL.
 */
public class ActivityUrlSpan extends URLSpan {

    private static final Logger logger = LoggerFactory.getLogger(ActivityUrlSpan.class);

    private final Activity launchingActivity;

    public ActivityUrlSpan(Activity launchingActivity, String url) {
        super(url);
        this.launchingActivity = launchingActivity;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL()));
        try {
            launchingActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.warn("No activity to open {}", getURL(), e);
        }
    }
}
