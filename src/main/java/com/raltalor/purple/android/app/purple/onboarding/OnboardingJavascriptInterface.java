package com.raltalor.purple.android.app.purple.onboarding;

import android.webkit.JavascriptInterface;

import io.reactivex.android.schedulers.AndroidSchedulers;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\u0018\0 \t2\u00020\u0001:\u0001\tB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0010\u0010\u0005\u001a\u00020\u00062\u0006\u0010\u0007\u001a\u00020\bH\u0007R\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\n", d2 = {"Lcom/raltalor/purple/android/app/purple/onboarding/OnboardingJavascriptInterface;", "", "onboardingListener", "Lcom/raltalor/purple/android/app/purple/onboarding/OnboardingListener;", "(Lcom/raltalor/purple/android/app/purple/onboarding/OnboardingListener;)V", "closeOnboarding", "", "showAgain", "", "Companion", "app-purple_release"})
public final class OnboardingJavascriptInterface {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final OnboardingListener onboardingListener;

    public OnboardingJavascriptInterface(OnboardingListener onboardingListener) {
        Intrinsics.checkParameterIsNotNull(onboardingListener, "onboardingListener");
        this.onboardingListener = onboardingListener;
    }

    public static final OnboardingListener getOnboardingListener(final OnboardingJavascriptInterface onboardingJavascriptInterface) {
        return onboardingJavascriptInterface.onboardingListener;
    }

    @JavascriptInterface
    public final void closeOnboarding(final boolean showAgain) {
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public final void run() {
                getOnboardingListener(OnboardingJavascriptInterface.this).onCloseOnboarding(showAgain);
            }
        });
    }

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005", d2 = {"Lcom/raltalor/purple/android/app/purple/onboarding/OnboardingJavascriptInterface$Companion;", "Lmu/KLogging;", "()V", "INTERFACE_NAME", "", "app-purple_release"})
    public static final class Companion extends KLogging {
        // the JavaScript object the onboarding page calls (its value is not in the code; "_media" names the audio bridge)
        public static final String INTERFACE_NAME = "_onboarding";

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
