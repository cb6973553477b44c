package com.raltalor.purple.android.kiosk.purple.promo;

/**
 * The screen that hosts the kiosk promo ({@link KioskPromoFragment}) hears from it whether its content is shown or
 * failed to load. (The first commit nested it in {@code KioskPromoFragment}; on its own it lets the storytelling
 * page fragment look up the promo's host without the promo screen in the build.)
 */
public interface PromoFragmentListener {

    void onPromoShown();

    void onPromoFailed();

}
