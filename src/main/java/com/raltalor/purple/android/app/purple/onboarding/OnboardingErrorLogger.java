package com.raltalor.purple.android.app.purple.onboarding;

import io.reactivex.functions.Consumer;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;

@Metadata(mv = {1, 1, 13}, d1 = "\0\u0010\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0003\n\u0002\b\u0002\u0010\0\u001a\u00020\u00012\u000e\u0010\u0002\u001a\n \u0004*\u0004\u0018\u00010\u00030\u0003H\n\u00a2\u0006\u0002\b\u0005", d2 = {"<anonymous>", "", "it", "", "kotlin.jvm.PlatformType", "accept"})
final class OnboardingErrorLogger<T> implements Consumer {
    public static final OnboardingErrorLogger INSTANCE = new OnboardingErrorLogger<>();

    @Override
    public void accept(Object o) {
        accept((Throwable) o);
    }

    public final void accept(final Throwable it) {
        HtmlOnboardingFragmentViewModel.Companion.getLogger().error(it, new Function0<String>() {
            @Override
            public String invoke() {
                return "Error loading onboarding url: " + it.getMessage();
            }
        });
    }
}
