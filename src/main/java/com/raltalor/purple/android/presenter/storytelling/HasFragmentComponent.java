package com.raltalor.purple.android.presenter.storytelling;

interface HasFragmentComponent {
    FragmentComponent getComponent();
}
