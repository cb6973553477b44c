package com.raltalor.purple.android.presenter;

import android.support.v4.app.Fragment;

import java.util.Map;

/**
 * The fragment a presenter shows its content in (see {@link LicensesPresenter#getPresenterClass()}). The reader's
 * fragments look up the nearest one among their parents and add its tracking parameters (issue, publication, ...)
 * to the events they track.
 */
public abstract class PresenterFragment extends Fragment {

    /**
     * Returns the parameters that describe the presented content for tracking.
     *
     * @return parameter name to value
     */
    public abstract Map<String, String> getTrackingParams();
}
