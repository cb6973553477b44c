/*
 * Drives a PDF widget: it builds the PdfView, sets the page background and thumbnail option on
 * layout, and starts or stops page rendering as the view comes near or leaves the screen. Loading
 * content fetches nothing itself and reports completion at once. Releasing content stops
 * rendering. The inherited view field can be null before a view exists, so each use is guarded.
 */
package com.raltalor.purple.storytellingengine.android.widget.pdf;

import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.TouchActionController;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A PDF controller.
 */
public class PdfController extends TouchActionController {

    private static final Logger logger = LoggerFactory.getLogger(PdfController.class);

    /**
     * A reused rectangle for the display grown by a third of its size on each side, refilled on
     * every visibility update so no Rect is allocated per call.
     */
    @NotNull
    private final Rect extendedBounds = new Rect();


    public PdfController(StorytellingEngine storytellingEngine, PdfModel pdfWidget, AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
        super(storytellingEngine, pdfWidget, parentController);
    }

    @Override
    @NotNull
    protected View createView(@Nullable ViewGroup parent) {
        return createPdfView(parent);
    }

    @NotNull
    protected PdfView createPdfView(@Nullable ViewGroup parent) {
        return new PdfView(storytelling.getEngineManager().getContext(), this);
    }

    @Override
    protected void applyLayout(@NotNull View view,
                               @Nullable ViewGroup parent) {
        super.applyLayout(view, parent);
        PdfView pdfView = (PdfView) view;

        // When compareVersion puts the root stage below 1.3.0, the page background is white.
        // Otherwise the model's colour is used if set, and transparent if not.
        if (WidgetTree.getRootStage(widget).compareVersion("1.3.0") < 0) {
            pdfView.setDocumentBackgroundColor(Color.WHITE);
        } else if (((PdfModel) widget).getBackgroundColor() != null) {
            //noinspection ConstantConditions (cannot be null in this case)
            pdfView.setDocumentBackgroundColor(ColorParser.parseColor(((PdfModel) widget).getBackgroundColor().getValue()));
        } else {
            pdfView.setDocumentBackgroundColor(Color.TRANSPARENT);
        }

        pdfView.setThumbnailRenderingEnabled(((PdfModel) widget).getThumbnailRenderingEnabled());
        // The view itself stays transparent, so only the colour handed to the renderer above fills
        // the page.
        pdfView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void loadContent(@NotNull StorytellingBundle bundle, @Nullable AbstractWidgetController.ContentLoadedListener contentLoadedListener) {
        // Nothing is fetched here, so a listener, when given, is told straight away that loading
        // is done.
        if (contentLoadedListener != null) {
            contentLoadedListener.onContentLoaded();
        }
    }

    @Override
    protected void releaseContent() {
        if (view != null) {
            ((PdfView) view).stopRendering();
        }
    }

    @Override
    public void updateVisibility(Rect bounds) {
        super.updateVisibility(bounds);
        if (view != null) {
            DisplayMetrics displayMetrics = ((PdfView) view).getResources().getDisplayMetrics();
            // On a 1080x1920 display the margins are 360 and 640, so the extended rectangle spans
            // -360,-640 to 1440,2560.
            int verticalMargin = displayMetrics.heightPixels / 3;
            int horizontalMargin = displayMetrics.widthPixels / 3;
            extendedBounds.set(-horizontalMargin, -verticalMargin, displayMetrics.widthPixels + horizontalMargin, displayMetrics.heightPixels + verticalMargin);
            // getGlobalVisibleRect writes the view's on-screen rectangle into the caller's bounds,
            // which the intersection test below then reads.
            boolean pageVisible = ((PdfView) view).getGlobalVisibleRect(bounds);
            boolean extendedPageVisible = Rect.intersects(bounds, extendedBounds);
            boolean rotated = ((PdfView) view).getRotation() != 0.0f;
            // Rendering runs while the view is on screen, or inside the extended margin, or has
            // any rotation. Otherwise the renderer's resources are released.
            if (pageVisible || extendedPageVisible || rotated) {
                ((PdfView) view).startRendering();
                ((PdfView) view).invalidate();
            } else {
                ((PdfView) view).stopRendering();
            }
        }
    }
}
