/*
 * Binds an ImageMenuItem into an inflated AppMenuImageView row. displayItem sizes and pads the
 * view from the item's navigationItem, then loads the image in the background and hands it to the
 * view on the main thread. Two dimensions are resolved lazily from the item view's context and
 * reused across binds. Each load's disposable is added to the inherited disposables, so its
 * lifetime follows that container.
 */
package com.raltalor.purple.android.app.purple.menu

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.FontManager as AppResourcesManager
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.ui.MiscUtils as DensityImageUtils
import com.raltalor.purple.android.commons.ui.dpToPx
import com.raltalor.purple.android.commons.f.ContextUtils
import com.raltalor.purple.android.kiosk.purple.tutorial.TutorialViews
import com.raltalor.purple.storytellingengine.android.util.ColorParser
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import mu.KLogging

class ImageMenuItemHolder(
    layoutInflater: LayoutInflater,
    parent: ViewGroup?,
    private val appResourcesManager: AppResourcesManager
) : MenuItemHolder<ImageMenuItem>(inflate(layoutInflater, parent)) {

    /**
     * Resolved on the first bind that needs it, then reused; applied as top padding only for items
     * with hasTopPadding.
     */
    private val statusBarHeight by lazy {
        TutorialViews.getStatusBarHeight(itemView.context)
    }

    /**
     * The theme's left list padding, used as the fallback for the image's top and bottom padding
     * when the item gives none.
     */
    private val listPreferedItemPadding by lazy {
        ContextUtils.resolveDimensionAttr(itemView.context, android.R.attr.listPreferredItemPaddingLeft)
    }

    private val appMenuImageView = itemView as AppMenuImageView

    override fun displayItem(item: ImageMenuItem) {
        super.displayItem(item)
        val context = appMenuImageView.context
        val navigationItem = item.navigationItem

        // Top padding is set on every bind, to the status bar height or 0, so a recycled view
        // never keeps the previous item's inset; the other sides are kept.
        appMenuImageView.setPadding(
            appMenuImageView.paddingLeft,
            if (item.hasTopPadding) statusBarHeight else 0,
            appMenuImageView.paddingRight,
            appMenuImageView.paddingBottom
        )

        appMenuImageView.reset()

        // Without a configured color the background is set to transparent rather than left from a
        // previous item.
        appMenuImageView.setBackgroundColor(
            navigationItem.backgroundColor?.let { ColorParser.parseColor(it) } ?: Color.TRANSPARENT
        )

        // Only top and bottom have a theme fallback; left, right and height are required dp values
        // converted to pixels here.
        val paddingTop = navigationItem.paddingTop?.let { it.dpToPx(context) } ?: listPreferedItemPadding
        val paddingBottom = navigationItem.paddingBottom?.let { it.dpToPx(context) } ?: listPreferedItemPadding
        appMenuImageView.setImageHeight(navigationItem.height.dpToPx(context))
        appMenuImageView.setImagePadding(
            navigationItem.paddingLeft.dpToPx(context),
            paddingTop,
            navigationItem.paddingRight.dpToPx(context),
            paddingBottom
        )

        // Load the best density variant of the image off the main thread
        val disposable = Single.fromCallable {
            // Runs on the io scheduler: getFontFile maps the url to a local file and
            // findDensityVariant picks the variant for this context before decoding. If decoding
            // yields null, RxJava 2 turns it into an error, which ends in the logging branch
            // instead of setImage.
            val url = navigationItem.url
            val file = appResourcesManager.getFontFile(url)
            val bestDensityImageFile = DensityImageUtils.findDensityVariant(context, file)
            BitmapDrawable.createFromPath(bestDensityImageFile.path)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<Drawable?> { drawable ->
                appMenuImageView.setImage(drawable)
            }, Consumer<Throwable> { throwable ->
                logger.error(throwable) { "Error loading image: ${throwable.message}" }
            })
        disposables += disposable
    }

    companion object : KLogging() {
        /**
         * Inflates without attaching to parent, leaving attachment to the caller; the holder casts
         * the root to AppMenuImageView, so the layout root must be that type.
         */
        fun inflate(layoutInflater: LayoutInflater, parent: ViewGroup?): View {
            return layoutInflater.inflate(R.layout.item_appmenu_image, parent, false)
        }
    }
}
