package com.raltalor.purple.android.commons;

import android.content.Context;

/**
 * A fragment that has its dependencies injected when it is attached, before its own attach work and before
 * {@code onCreate}: subclasses take their component from the context (the host activity) or their parent fragment.
 */
public abstract class StabbedBaseFragment extends PurpleBaseFragment {

    /**
     * Injects this fragment's dependencies.
     *
     * @param context the context the fragment is attached to
     */
    protected abstract void performInjection(Context context);

    @Override
    public void onAttach(Context context) {
        performInjection(context);
        super.onAttach(context);
    }
}
