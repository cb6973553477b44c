package com.raltalor.purple.android.app.purple.rating;

import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;

import io.reactivex.functions.Predicate;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata(
        mv = {1, 1, 13},
        d1 = "\0\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0018\u0002\n\0\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003H\n\u00a2\u0006\u0002\b\u0004",
        d2 = {"<anonymous>", "", "it", "Lcom/raltalor/purple/android/app/lifecycle/AppLifecycleEvent;", "test"}
)
final class LifecycleEventFilter implements Predicate {
    public static final LifecycleEventFilter INSTANCE = new LifecycleEventFilter();

    public final boolean isEventOfInterest(AppLifecycleEvent it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Intrinsics.areEqual(it, AppLifecycleEvent.Resumed.INSTANCE) || Intrinsics.areEqual(it, AppLifecycleEvent.Started.INSTANCE);
    }

    @Override
    public boolean test(Object event) {
        return this.isEventOfInterest((AppLifecycleEvent) event);
    }
    LifecycleEventFilter() {
    }
}
