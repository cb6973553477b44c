package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.content.ContentPackage;

/**
 * The component of the Composer Connect download dialog ({@link DownloadProgressDialogFragmentComponent} under the
 * name the activity component builds): made from the activity's {@link PurpleActivityComponent} with the package to
 * download, it gives the dialog the view model that downloads it.
 */
public interface ConnectFragmentComponent extends DownloadProgressDialogFragmentComponent {

    @Override
    void inject(DownloadProgressDialogFragment downloadProgressDialogFragment);

    interface Builder extends DownloadProgressDialogFragmentComponent.Builder {

        Builder contentPackage(ContentPackage contentPackage);

        @Override
        default Builder bindContentPackage(ContentPackage contentPackage) {
            return contentPackage(contentPackage);
        }

        @Override
        ConnectFragmentComponent build();
    }
}
