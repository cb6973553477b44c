/*
 * Controller that shows a TextFrame in a StorytellingTextView. applyLayout configures the document
 * layout, an optional text shadow and scrolling; loadContent converts the frame's content on a
 * background scheduler and sets it on the main thread. The view reports layout progress back here,
 * and onFinish, once text is set, restores the saved scroll state and moves the widget from
 * LOADING to READY. onPrepare writes the scroll position as a fraction of the layout height into a
 * bundle and onSave reads it back, so the position survives a change in measured height.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.IDocumentLayout;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.ThreadManager;
import com.raltalor.purple.storytellingengine.android.resources.FontProvider;
import com.raltalor.purple.storytellingengine.android.resources.StyleSheetLoader;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.AppVersion;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.TouchActionController;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextWidget2 extends TouchActionController implements DocumentView.ILayoutProgressListener
{
    private static final Logger logger = LoggerFactory.getLogger(TextWidget2.class);

    /**
     * Taken from the engine's widget registry; supplies a named thread pool for text measurement
     * and named schedulers for conversion.
     */
    private final ThreadManager measureExecutor;

    /**
     * This widget's own sub-bundle, kept until onFinish applies it once and clears it.
     */
    private StorytellingBundle savedState;

    private io.reactivex.disposables.Disposable conversionSubscription;

    /**
     * True only after applyText succeeds; onFinish does nothing until then, and a conversion error
     * sets it back to false.
     */
    private boolean textSet;

    private final List<TextContentOffset> contentOffsets = new ArrayList<TextContentOffset>();

    /**
     * True only while onSave moves the scroll position, readable through isRestoring.
     */
    private boolean restoring;

    public TextWidget2(final StorytellingEngine storytelling, final TextFrame widget, final AbstractWidgetController<? extends BaseWidget, ? extends View> parent)
    {
        super(storytelling, widget, parent);
        measureExecutor = storytelling.getWidgetRegistry();
    }

    @Override
    protected View createView(final ViewGroup parent)
    {
        return createTextView(parent);
    }

    protected StorytellingTextView createTextView(final ViewGroup parent)
    {
        final Context context = storytelling.getEngineManager().getContext();
        return new StorytellingTextView(context, this);
    }

    @Override
    protected void applyLayout(final View view, final ViewGroup parent)
    {
        super.applyLayout(view, parent);

        final StorytellingTextView textView = (StorytellingTextView) view;
        // Measurement runs on the pool named TextMeasureThread rather than on the caller's thread.
        textView.setMeasureTaskExecutor(measureExecutor.getThreadPoolExecutor("TextMeasureThread"));

        final AppVersion mainStage = WidgetTree.getRootStage(widget);

        final IDocumentLayout.LayoutParams params = textView.getDocumentLayoutParams();
        params.setAntialias(true);
        params.setTextSubPixel(true);
        params.setWordSpacingMultiplier(0.3f);
        params.setHyphenated(((TextFrame) widget).isHyphenated());

        final TextStyle appearance = ((TextFrame) widget).getAppearance();
        if (appearance != null)
        {
            final String fontName = appearance.getFontName();
            // The font name is parsed as a color and only its alpha is checked; a null or empty
            // name counts as alpha 0, i.e. transparent.
            boolean transparent = Color.alpha(TextUtils.isEmpty(fontName) ? 0 : ColorParser.parse(fontName)) == 0;
            if (transparent && appearance.isBold())
            {
                // Removes the view background before a shadow is applied.
                ViewUtils.setBackgroundCompat(view, (Drawable) null);

                // Margin values are reused as shadow settings: left, top and right feed the three
                // shadow numbers in order, and bottom becomes the alpha.
                final float xOffset = appearance.getMarginLeft();
                final float yOffset = appearance.getMarginTop();
                final float radius = appearance.getMarginRight();
                // Bottom margin is taken as a 0..1 fraction and scaled to 0..255 with truncation,
                // e.g. 0.5 gives 127.
                final int color = (int) (appearance.getMarginBottom() * 255);
                // Math.max keeps the first shadow value at least 1.0, so a left margin of 0
                // becomes 1. The shadow color is parsed from the alignment string and given the
                // alpha computed above.
                params.setShadowLayer(Math.max(1.0f, xOffset), yOffset, radius,
                        ColorUtils.setAlphaComponent(ColorParser.parse(appearance.getAlignment()), color));
            }
        }
        // The view reports layout progress to this controller; onFinish is the callback that
        // completes loading.
        textView.setOnLayoutProgressListener(this);
        textView.setCacheConfig(DocumentView.CacheConfig.NO_CACHE);
        textView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        textView.setVerticalFadingEdgeEnabled(((TextFrame) widget).isVerticalFadingEdgeEnabled());
        final ScrollingOptions scrollingOptions = ((TextFrame) widget).getScrollingOptions();
        final boolean scrollingOptionsSet = scrollingOptions != null;

        // Scrolling is forced when no scrolling options are set and the root stage's
        // compareVersion against "1.2.0" returns a negative value.
        final boolean forceScrolling = !scrollingOptionsSet && mainStage.compareVersion("1.2.0") < 0;

        final boolean specialAspectRatio = scrollingOptionsSet && scrollingOptions.getDirection() == ScrollingOptions.ScrollingDirection.Y;

        // Scrolling is only switched on here, never off, so the view's default applies in all
        // other cases.
        if (forceScrolling || specialAspectRatio)
        {
            textView.setScrollingEnabled(true);
        }
    }

    @Override
    public void destroy()
    {
        if (view != null)
        {
            final StorytellingTextView textView = (StorytellingTextView) view;
            // Unhooks the listener before teardown so layout callbacks no longer reach this
            // controller.
            textView.setOnLayoutProgressListener(null);
        }
        super.destroy();
    }

    @Override
    protected void loadContent(final StorytellingBundle savedState, final ContentLoadedListener listener)
    {
        // Keeps only the sub-bundle stored under this widget's id, or null if there is none.
        this.savedState = savedState != null ? savedState.getBundle(((TextFrame) getWidget()).getWidgetId()) : null;

        if (view != null)
        {
            final TextWidget2 textWidget2 = this;
            // @formatter:off
            conversionSubscription = Single.fromCallable(() -> textWidget2.convertContent())
                    .subscribeOn(measureExecutor.getScheduler("TextConversionHandlerThread"))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        // doFinally runs after success, error or disposal, so the field is cleared
                        // in each case.
                        textWidget2.clearSubscription();
                    }).subscribe((item) -> {
                        textWidget2.applyText(item);
                    }, (error) -> textWidget2.onConversionError(error));
            // @formatter:on

            for (final TextWidget textWidget : ((TextFrame) widget).getSegments())
            {
                // One TextContentOffset per segment, in segment order, with the segment as its
                // output.
                contentOffsets.add(new TextContentOffset(textWidget));
            }

            // The parameter here shadows the field, so the same sub-bundle is read again and
            // applied at once; onFinish applies it again after layout, when heights are real.
            if (savedState != null)
            {
                final StorytellingBundle bundle = savedState.getBundle(((TextFrame) widget).getWidgetId());
                if (bundle != null)
                {
                    onSave(bundle);
                }
            }

            // The listener is told right away, before conversion finishes; READY is only set later
            // in onFinish. With no view, neither happens.
            if (listener != null)
            {
                listener.onContentLoaded();
            }
        }
    }

    private CharSequence convertContent() throws Exception
    {
        // A destroyed engine yields an empty string, which is still applied as text and marks
        // textSet.
        if (storytelling.isDestroyed())
        {
            logger.debug("mStorytellingEngine is destroyed");
            return "";
        }
        final StyleSheetLoader loader = (StyleSheetLoader) storytelling.getAttribute("stylesheetRuleService");
        final FontProvider fontProvider = (FontProvider) storytelling.getAttribute("resourceProvider");
        final EngineConfig config = storytelling.getConfig();
        // Picks the HTML span converter when selection is enabled and the plain converter
        // otherwise; matches of ContentFilter.PATTERN are removed from the content before
        // conversion.
        return (config.isSelectionEnabled()
                ? new HtmlSpanConverter(storytelling, fontProvider, loader, config)
                : new PlainTextConverter(storytelling, fontProvider, loader))
                .convert(((TextFrame) widget).getContent().replaceAll(ContentFilter.PATTERN, ""));
    }

    private void clearSubscription() throws Exception
    {
        conversionSubscription = null;
    }

    private void applyText(final CharSequence text) throws Exception
    {
        ((StorytellingTextView) view).setText(text);
        textSet = true;
    }

    private void onConversionError(final Throwable e) throws Exception
    {
        logger.warn("Could not convert text: {}", e.getMessage(), e);
        // Keeps onFinish from restoring state or marking the widget READY after a failed
        // conversion.
        textSet = false;
    }

    @Override
    protected void releaseContent()
    {
        if (conversionSubscription != null)
        {
            // Disposing cancels a pending conversion so applyText is not called on a released
            // view.
            conversionSubscription.dispose();
            conversionSubscription = null;
        }
        if (view != null)
        {
            ((StorytellingTextView) view).resetMeasurement();
        }
    }

    @Override
    public void onPrepare(final StorytellingBundle savedState)
    {
        super.onPrepare(savedState);

        if (view != null)
        {
            final IDocumentLayout layout = ((StorytellingTextView) view).getLayout();
            final int layoutHeight = layout.getMeasuredHeight();
            // Skipped while the layout has no measured height, which also avoids dividing by zero;
            // nothing is stored then.
            if (layoutHeight > 0)
            {
                // Stored as a fraction, e.g. scrollY 600 of height 2400 gives 0.25.
                savedState.putFloat("SCROLL_Y", (float) ((StorytellingTextView) view).getScrollY() / layoutHeight);
                final String textScrollingOutputId = ((StorytellingTextView) view).getCurrentTextScrollingOutputId();
                // The offset is stored only alongside an output id, so onSave sees both or
                // neither.
                if (textScrollingOutputId != null)
                {
                    savedState.putString("TextScrollytellingOutputId", textScrollingOutputId);
                    final float contentOffsetRel = ((StorytellingTextView) view).getCurrentContentOffsetRel();
                    savedState.putFloat("ContentOffsetRel", contentOffsetRel);
                }
            }
        }
    }

    @Override
    public void onSave(final StorytellingBundle savedState)
    {
        super.onSave(savedState);

        if (view != null)
        {
            restoring = true;

            final IDocumentLayout layout = ((StorytellingTextView) view).getLayout();
            final float layoutMeasuredHeight = layout.getMeasuredHeight();
            // A missing value defaults to 0, the top. The fraction is applied to the current
            // height, e.g. 0.25 of 3000 gives 750.
            final float scrollYRel = savedState.getFloat("SCROLL_Y", 0);
            final int scrollY = (int) (layoutMeasuredHeight * scrollYRel);

            ((StorytellingTextView) view).scrollTo(0, scrollY);

            // Passes null to the view when no id was stored.
            final String textScrollingOutputId = savedState.getString("TextScrollytellingOutputId", null);
            ((StorytellingTextView) view).setCurrentTextScrollingOutputId(textScrollingOutputId);

            final float contentOffsetRel = savedState.getFloat("ContentOffsetRel", 0);
            ((StorytellingTextView) view).setCurrentContentOffsetRel(contentOffsetRel);

            // Reset right after the restore, so the flag is set only for the duration of these
            // calls.
            restoring = false;
        }
    }

    @Override
    public void setScale(final float scale)
    {
        super.setScale(scale);

        if (view != null)
        {
            final TextStyle appearance = ((TextFrame) widget).getAppearance();
            if (appearance != null)
            {
                // Padding is scaled and truncated to whole pixels, e.g. 7 × 1.5 = 10.5 becomes 10.
                final int paddingLeft = (int) (appearance.getPaddingLeft() * scale);
                final int paddingTop = (int) (appearance.getPaddingTop() * scale);
                final int paddingRight = (int) (appearance.getPaddingRight() * scale);
                final int paddingBottom = (int) (appearance.getPaddingBottom() * scale);

                ((StorytellingTextView) view).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    /**
     * Of the layout progress callbacks only onFinish does any work.
     */
    @Override
    public void onStart()
    {
        // ignore
    }

    @Override
    public void onProgressUpdate(final float percent)
    {
        // ignore
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onFinish()
    {
        // Layout can finish before the converted text arrives; both conditions must hold before
        // state is restored.
        if (textSet && view != null)
        {
            if (savedState != null)
            {
                // Restores scroll state once the layout has real heights, then drops the bundle so
                // it is applied once.
                onSave(savedState);
                savedState = null;
            }

            // Only a widget still in LOADING is moved to READY; any other state is left as it is.
            if (getState() == WidgetState.LOADING)
            {
                setState(WidgetState.READY);
            }
        }
    }

    @Override
    public void onCancelled()
    {
        // ignore
    }

    public List<TextContentOffset> initActions()
    {
        // Read-only view of the live list, so offsets added by later loadContent calls appear in
        // it.
        return Collections.unmodifiableList(contentOffsets);
    }

    public boolean isRestoring()
    {
        return restoring;
    }

    public void setRestoring(boolean restoring)
    {
        this.restoring = restoring;
    }
}
