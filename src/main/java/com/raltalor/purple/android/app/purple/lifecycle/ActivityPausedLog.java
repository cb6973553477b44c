package com.raltalor.purple.android.app.purple.lifecycle;

import android.app.Activity;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(mv = {1, 1, 13}, d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>", "", "invoke"}) final class ActivityPausedLog extends Lambda implements Function0 {

    final Activity activity;

    @Override
    public Object invoke() {
        return describe();
    }

    public final String describe() {
        return "onActivityPaused[activity=" + activity + "]";
    }

    ActivityPausedLog(Activity activity) {
        super(0);
        this.activity = activity;
    }
}
