/*
 * Shows a table of contents in a popup window. The constructor inflates the popup layout, wires
 * the list, adapter, divider and close button, finds the TOC navigation in the bundle, highlights
 * the node for the current page and sizes the window. Picking a row resolves the node's target URL
 * through the bundle index and sends a TextAction with the found content's id to the presenter,
 * then closes the popup. reposition later moves and resizes the shown popup with the same height
 * rule. On tablets the height is the measured content height capped by the given size; elsewhere
 * the given size is used as is.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.BundleLoader;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentProvider;
import com.raltalor.purple.android.presenter.storytelling.PromoCallbacks;
import com.raltalor.purple.storytellingengine.android.widget.action.TextAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TocPopupWindow extends PopupWindow implements View.OnClickListener, TocAdapter.ItemClickListener {

    @SuppressWarnings("unused")
    private static final Logger logger = LoggerFactory.getLogger(TocPopupWindow.class);
    private final ContentBundle contentBundle;
    private final TocConfig config;
    private final ImageButton closeButton;
    private final TocAdapter adapter;
    private final PromoCallbacks presenter;
    private final Context context;
    private final RecyclerView recyclerView;
    final LinearLayoutManager layoutManager;
    private int maxHeight;

    public TocPopupWindow(Context context, PromoCallbacks presenter, ContentBundle contentBundle,
                          ContentProvider contentProvider, TocConfig tocConfig, Content content, Size size) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.contentBundle = contentBundle;
        this.config = tocConfig;

        setAnimationStyle(android.R.style.Animation_Dialog);
        // Outside touches and focus let the popup be closed by tapping outside it and receive key
        // events while shown.
        setOutsideTouchable(true);
        setFocusable(true);

        // Elevation exists only from Lollipop on; older versions get no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(MiscUtils.dpToPx(context, 24.0F));
        }

        // Color 0 is fully transparent, so only the inflated layout's own drawing is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the root view gets no layout params from the XML.
        final View contentView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.popup_presenter_storytelling_toc, null);
        setContentView(contentView);
        recyclerView = ViewUtils.findView(contentView, AppResources.ViewIds.list_toc);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new TocDividerDecoration(context));

        closeButton = ViewUtils.findView(contentView, AppResources.ViewIds.btn_close_popup);

        final Drawable originalDrawable = closeButton.getDrawable();
        // The close icon is tinted with a color state list so its color follows the button's
        // pressed and other states.
        final Drawable shapedDrawable = ColorUtils2.tintDrawableWithStateList(context, originalDrawable, AppResources.ColorIds.btn_popup_close);
        closeButton.setImageDrawable(shapedDrawable);
        closeButton.setOnClickListener(this);

        this.adapter = new TocAdapter(contentProvider, context, tocConfig, this);

        final Navigation tocNavigation = BundleLoader.findTocNavigation(contentBundle);
        // Without TOC nodes no adapter is attached, the window keeps its WRAP_CONTENT size and no
        // scroll is scheduled.
        if (tocNavigation != null && !tocNavigation.getNavigationNodes().isEmpty()) {
            final int pageIndex;
            if (content != null) {
                pageIndex = content.getPageIndex();
            } else {
                // With no current content only nodes whose index is at most -1 can match.
                pageIndex = -1;
            }

            final List<NavigationNode> navigationNodes = tocNavigation.getNavigationNodes();

            int scrollTo = 0;
            int selectedIndex = -1;

            // Walks nodes in list order and stops at the first whose index passes the page, so it
            // relies on ascending indices; scrollTo ends on the last node at or before the page
            // and selectedIndex only on an exact match. With indices 0, 4, 9 and page 6 scrollTo
            // is 1 and nothing is highlighted; with page 4 both are 1.
            for (int i = 0, len = navigationNodes.size(); i < len; i++) {
                final int nodeIndex = navigationNodes.get(i).getIndex();
                if (nodeIndex <= pageIndex) {
                    scrollTo = i;
                    if (nodeIndex == pageIndex) {
                        selectedIndex = i;
                    }
                } else {
                    break;
                }
            }

            // The selection is handed over before the adapter is attached, so the first layout
            // already shows the highlighted row.
            adapter.setNavigation(tocNavigation, selectedIndex);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            final int width = size.getWidth();
            final int height;

            // On tablets the content is measured with the screen as an upper bound and capped by
            // the given height; for a height of 800, a measured 500 gives 500 and a measured 1200
            // gives 800.
            if (MiscUtils.isTablet(context)) {
                maxHeight = size.getHeight();
                final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                final int screenHeight = displayMetrics.heightPixels;
                final int screenWidth = displayMetrics.widthPixels;
                // Below KitKat the root receives explicit layout params before the manual measure,
                // since inflation without a parent left it without any.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    contentView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                }
                contentView.measure(
                        View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
                );
                height = Math.min(maxHeight, contentView.getMeasuredHeight());
            } else {
                height = size.getHeight();
            }
            setHeight(height);
            setWidth(width);
            final int scrollPosition = scrollTo;
            // The scroll waits for the first layout, when the list has its size; the listener
            // removes itself, so the row at scrollTo is put at the top only once.
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(
                        View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    contentView.removeOnLayoutChangeListener(this);
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                }
            });
        }

        // Registers the content view with the view server under this name; dismiss unregisters it.
        com.android.debug.hv.ViewServer.get(context).addWindow(getContentView(), "TocPopupWindow");

    }

    @Override
    public void dismiss() {
        // The window is closed first, then the close button listener and the view server entry are
        // released.
        super.dismiss();
        closeButton.setOnClickListener(null);
        com.android.debug.hv.ViewServer.get(getContentView().getContext()).removeWindow(getContentView());
    }

    @Override
    public void onPageSelected(int position) {
        // Acts only when the node has a URL, a bundle exists and its index knows that URL;
        // otherwise nothing happens and the popup stays open.
        final String url = adapter.getNode(position).getTargetUrl();
        if (url != null) {
            if (contentBundle != null) {
                final Content content = contentBundle.getIndex().findContentByTargetUrl(url);
                if (content != null) {
                    presenter.onStorytellingAction(new TextAction(content.getId()));
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == AppResources.ViewIds.btn_close_popup) {
            dismiss();
        }
    }

    /**
     * Recomputes the height from the new size like the constructor and stores the cap in
     * maxHeight; on other devices width and height come straight from the size.
     */
    public void reposition(final Offset offset, final Size size) {
        if (MiscUtils.isTablet(context)) {
            maxHeight = size.getHeight();
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final int screenHeight = displayMetrics.heightPixels;
            final int screenWidth = displayMetrics.widthPixels;
            final View contentView = getContentView();
            contentView.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
            );
            // -1 leaves the current width unchanged
            update(offset.getX(), offset.getY(), -1, Math.min(maxHeight, contentView.getMeasuredHeight()));
        } else {
            update(offset.getX(), offset.getY(), size.getWidth(), size.getHeight());
        }
    }

    /**
     * Pixel width and height passed in by the caller.
     */
    public static class Size {

        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Position passed to PopupWindow.update when the popup is moved.
     */
    public static class Offset {

        private final int x;
        private final int y;

        public Offset(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

}
