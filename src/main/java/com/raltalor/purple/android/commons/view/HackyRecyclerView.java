/*
 * Wraps RecyclerView layout so that a NullPointerException in onLayout is caught, sent to the
 * crash reporter as a warning and logged. Other exceptions still propagate.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.raltalor.purple.android.app.CrashReportManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HackyRecyclerView extends RecyclerView {

    private static final Logger LOG = LoggerFactory.getLogger(HackyRecyclerView.class);

    public HackyRecyclerView(Context context) {
        super(context);
    }

    public HackyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HackyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Swallow NullPointerExceptions thrown during layout and report them instead of crashing
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (NullPointerException e) {
            // Locale.ENGLISH keeps the report text the same whatever the device locale. The layout
            // pass for this call stops at the point of failure.
            CrashReportManager.INSTANCE.logWarning(String.format(Locale.ENGLISH,
                    "NPE in HackyRecyclerView#onLayout caught: %s",
                    e.getMessage()));
            // Unlike the crash report, the log entry includes the stack trace.
            LOG.warn("Caught NPE in onLayout: {}", e.getMessage(), e);
        }
    }

}
