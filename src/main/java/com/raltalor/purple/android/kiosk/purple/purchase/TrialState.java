package com.raltalor.purple.android.kiosk.purple.purchase;

import com.raltalor.purple.android.kiosk.PurchaseState;

/**
 * Access every issue of a publication gets while it is free to read (trial).
 */
public class TrialState extends PurchaseState {

    public static final TrialState INSTANCE = new TrialState();

    private TrialState() {
    }
}
