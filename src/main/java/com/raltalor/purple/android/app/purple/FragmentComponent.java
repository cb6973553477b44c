/*
 * A host that implements getFragmentInjector gets getPurpleActivityComponent for free, returning
 * the same component.
 */
package com.raltalor.purple.android.app.purple;

public interface FragmentComponent extends HasPurpleActivityComponent {

    PurpleActivityComponent getFragmentInjector();

    @Override
    default PurpleActivityComponent getPurpleActivityComponent() {
        return getFragmentInjector();
    }

}
