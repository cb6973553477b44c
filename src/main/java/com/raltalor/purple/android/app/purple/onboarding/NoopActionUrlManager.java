package com.raltalor.purple.android.app.purple.onboarding;

import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;

import java.util.Map;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = "\0.\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\0\n\u0002\u0010%\n\u0002\b\u0003\u0018\0 \u00102\u00020\u0001:\u0001\u0010B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0001\u00a2\u0006\u0002\u0010\u0003J\u0019\u0010\u0004\u001a\u00020\u00052\u000e\u0010\u0006\u001a\n \b*\u0004\u0018\u00010\u00070\u0007H\u0096\u0001J$\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\f2\u0012\u0010\r\u001a\u000e\u0012\u0004\u0012\u00020\f\u0012\u0004\u0012\u00020\f0\u000eH\u0016J\u0019\u0010\u000f\u001a\u00020\u00052\u000e\u0010\u0006\u001a\n \b*\u0004\u0018\u00010\u00070\u0007H\u0096\u0001R\u000e\u0010\u0002\u001a\u00020\u0001X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0011", d2 = {"Lcom/raltalor/purple/android/app/purple/onboarding/NoopActionUrlManager;", "Lcom/raltalor/purple/android/app/ActionUrlManager;", "actionUrlManager", "(Lcom/raltalor/purple/android/app/ActionUrlManager;)V", "addActionUrlHandler", "", "p0", "Lcom/raltalor/purple/android/app/ActionUrlHandler;", "kotlin.jvm.PlatformType", "handleActionUrl", "", "actionUrl", "", "parameters", "", "removeActionUrlHandler", "Companion", "app-purple_release"})
public final class NoopActionUrlManager implements ActionUrlManager {
    public static final Companion Companion = new Companion(null);
    private final ActionUrlManager actionUrlManager;

    public NoopActionUrlManager(ActionUrlManager actionUrlManager) {
        Intrinsics.checkParameterIsNotNull(actionUrlManager, "actionUrlManager");
        this.actionUrlManager = actionUrlManager;
    }

    @Override
    public boolean handleActionUrl(final String actionUrl, final Map<String, String> parameters) {
        Intrinsics.checkParameterIsNotNull(actionUrl, "actionUrl");
        Intrinsics.checkParameterIsNotNull(parameters, "parameters");
        Companion.getLogger().warn((Function0<String>) () -> "Filtered action url " + actionUrl);
        return true;
    }

    @Override
    public void addActionUrlHandler(ActionUrlHandler actionUrlHandler) {
        actionUrlManager.addActionUrlHandler(actionUrlHandler);
    }

    @Override
    public void removeActionUrlHandler(ActionUrlHandler actionUrlHandler) {
        actionUrlManager.removeActionUrlHandler(actionUrlHandler);
    }

    @Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/app/purple/onboarding/NoopActionUrlManager$Companion;", "Lmu/KLogging;", "()V", "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
