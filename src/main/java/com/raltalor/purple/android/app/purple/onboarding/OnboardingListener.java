package com.raltalor.purple.android.app.purple.onboarding;

/**
 * Told by the onboarding page (through {@link OnboardingJavascriptInterface}) that the user closed it.
 */
public interface OnboardingListener {

    /**
     * @param showAgain whether the onboarding shows again on the next start
     */
    void onCloseOnboarding(boolean showAgain);
}
