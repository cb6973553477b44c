/*
 * Decides which dialog to show when the move-content button is clicked. It reads the source and
 * destination storage from the preference's two spinners through the shared adapter. It then
 * totals the size of the source packages that would be moved and compares that total with the
 * destination's free space. If either spinner is null, the click does nothing.
 */
package com.raltalor.purple.android.app.purple.settings

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.Button
import com.raltalor.purple.android.commons.f.ContextUtils
import com.raltalor.purple.android.content.ContentPackageState

internal class MoveDialogClickListener(private val moveContentButton: Button, private val pref: MoveContentPreference,
                                       private val storagesAdapter: StoragesAdapter) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = moveContentButton.context
        // The cast to FragmentActivity throws if the resolved activity is another type; the
        // support fragment manager below needs it.
        val activity = ContextUtils.getActivityContext(context) as FragmentActivity

        val sourceSpinner = pref.sourceSpinner
        sourceSpinner?.let {
            pref.destinationSpinner?.let { destinationSpinner ->
                val sourceStoragePath = storagesAdapter.getItem(sourceSpinner.selectedItemPosition)
                val destinationStoragePath = storagesAdapter.getItem(destinationSpinner.selectedItemPosition)

                val contentPackages = pref.contentManager.getContentPackages(sourceStoragePath)

                // Only packages that are not promo, are fully downloaded on the source and are not
                // excluded from the move count toward the total. For example, downloaded packages
                // of 100 and 50 plus a 30 promo package give 150.
                val storagePathDownloadedContentPackageFileSize = contentPackages
                        .filter { packageInfo -> !ContentPackagePromoKt.isPromoContent(packageInfo) }
                        .filter { packageInfo ->
                            pref.contentManager.getContentPackageState(sourceStoragePath, packageInfo) == ContentPackageState.DOWNLOAD_COMPLETE
                        }
                        .filter { !it.isExcludedFromMove }
                        .map { it.size }
                        .sum()

                val fs = destinationStoragePath.directory

                // The comparison is strict, so with 150 free and 150 needed the not-enough-space
                // dialog is shown.
                if (fs.freeSpace > storagePathDownloadedContentPackageFileSize) {
                    MoveContentDialogFragment.newInstance(
                                    sourceStoragePath,
                                    destinationStoragePath)
                            .show(activity.supportFragmentManager, MoveContentDialogFragment.TAG)
                } else {
                    MoveContentNotEnoughFreeSpaceDialogFragment.Companion.newInstance()
                            .show(activity.supportFragmentManager, MoveContentNotEnoughFreeSpaceDialogFragment.TAG)
                }
            }
        }
    }
}
