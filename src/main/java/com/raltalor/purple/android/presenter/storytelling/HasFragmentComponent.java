/*
 * Package-private contract for anything that can hand out a PresenterComponent.
 */
package com.raltalor.purple.android.presenter.storytelling;

interface HasFragmentComponent {
    PresenterComponent getComponent();
}
