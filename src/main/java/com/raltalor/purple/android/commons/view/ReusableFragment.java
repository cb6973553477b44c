package com.raltalor.purple.android.commons.view;

/**
 * A fragment that is told when it is kept because a replacement with an equal fragment was asked for
 * ({@link com.raltalor.purple.android.commons.ui.FragmentTransactions}).
 */
public interface ReusableFragment {

    void onFragmentReused();
}
