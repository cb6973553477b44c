/*
 * Declares a component whose builder takes a ContentPackage to bind before build(), and which then
 * injects a DownloadProgressDialogFragment.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.content.ContentPackage;

public interface DownloadProgressDialogFragmentComponent {

    interface Builder {

        Builder bindContentPackage(final ContentPackage contentPackage);

        DownloadProgressDialogFragmentComponent build();

    }

    void inject(DownloadProgressDialogFragment downloadProgressDialogFragment);

}
