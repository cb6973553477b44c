package com.raltalor.purple.android.commons;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialogFragment;

/**
 * The base of the app's dialogs. A dialog hands its result to whoever opened it: the target fragment, else the
 * parent fragment, else the activity, when that is a {@link DialogResultListener}.
 */
public abstract class PurpleBaseDialogFragment extends AppCompatDialogFragment {

    /**
     * Hands the result to the listener that opened this dialog, if there is one.
     *
     * @param result the result, as the listener reads it
     * @return whether a listener got it
     */
    protected boolean deliverResult(int result) {
        final Fragment target = getTargetFragment();
        if (target instanceof DialogResultListener) {
            ((DialogResultListener) target).onDialogResult(this, result);
            return true;
        }
        final Fragment parent = getParentFragment();
        if (parent instanceof DialogResultListener) {
            ((DialogResultListener) parent).onDialogResult(this, result);
            return true;
        }
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogResultListener) {
            ((DialogResultListener) activity).onDialogResult(this, result);
            return true;
        }
        return false;
    }
}
