package com.raltalor.purple.android.app.purple;

public interface FragmentComponent {

    PurpleActivityComponent getFragmentInjector();

}
