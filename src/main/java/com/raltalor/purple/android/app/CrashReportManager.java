package com.raltalor.purple.android.app;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010!\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\b\u001a\u00020\u0005H\u0002J\u000e\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\u0005R\u0017\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0006\u0010\u0007\u00a8\u0006\f", d2 = {"Lcom/raltalor/purple/android/app/CrashReportManager;",
        "", "()V", "warnings", "", "", "getWarnings", "()Ljava/util/List;", "getCurrentIso8601DateTime", "logWarning",
        "", "warning", "app-base_release"})
public final class CrashReportManager {
    private static final List<String> warnings;
    public static final CrashReportManager INSTANCE;

    public final List<String> getWarnings() {
        return warnings;
    }

    public final void logWarning(String warning) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(warning, "warning");
        warnings.add(this.getCurrentIso8601DateTime() + " " + warning);
    }

    private final String getCurrentIso8601DateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateTime = format.format(new Date());
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(dateTime, "SimpleDateFormat(\"yyyy-M\u2026TC\")\n    }.format(Date())");
        return dateTime;
    }

    static {
        CrashReportManager instance = new CrashReportManager();
        INSTANCE = instance;
        List list = Collections.synchronizedList((List)(new ArrayList()));
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(list, "Collections.synchronized\u2026(mutableListOf<String>())");
        warnings = list;
    }

    private CrashReportManager() {
    }
}
