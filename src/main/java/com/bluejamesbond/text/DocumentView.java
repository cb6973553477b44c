package com.bluejamesbond.text;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.raltalor.purple.storytellingengine.android.widget.text.TextWidget2;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A scroll view that shows styled text laid out by an {@link IDocumentLayout}: the text is measured on the measure
 * executor when the view's size or text changes, an empty child view (the viewport) gets the text's height so the
 * view scrolls over it, and the text is drawn in {@link #drawLayout(Canvas, int, int, boolean)}. A tap on a link
 * ({@link ClickableSpan}) clicks it, elsewhere it clicks a clickable view. Part of the app's fork of TextJustify-Android, whose formatted-text layouts
 * take the text widget as their host and hyphenate per Android version.
 */
public class DocumentView extends ScrollView {

    public static final int PLAIN_TEXT = 0;

    public static final int FORMATTED_TEXT = 1;

    /**
     * Where the measuring of the text stands: to be started, running, done.
     */
    public enum MeasureTaskState {
        START,
        AWAIT,
        FINISH
    }

    /**
     * Whether the drawn text is cached in a bitmap: this fork always draws it directly.
     */
    public enum CacheConfig {
        NO_CACHE
    }

    /**
     * Told on the main thread while the text is measured.
     */
    public interface ILayoutProgressListener {

        void onStart();

        void onProgressUpdate(float percent);

        void onFinish();

        void onCancelled();
    }

    protected boolean mScrollingEnabled = true;

    protected MeasureTaskState measureState = MeasureTaskState.START;

    private final IDocumentLayout layout;

    private final View viewportView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final int touchSlop;

    private Executor measureTaskExecutor;

    private ILayoutProgressListener progressListener;

    private CacheConfig cacheConfig = CacheConfig.NO_CACHE;

    private volatile Future<?> measureTask;

    private float downX;

    private float downY;

    public DocumentView(Context context, int type, TextWidget2 host) {
        super(context);
        setWillNotDraw(false);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.layout = createLayout(context, type, host);
        this.viewportView = new View(context);
        addView(viewportView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
    }

    private IDocumentLayout createLayout(Context context, int type, TextWidget2 host) {
        final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        final IDocumentLayout.Listener listener = new IDocumentLayout.Listener() {
            @Override
            public void onProgress(float progress) {
                mainHandler.post(() -> {
                    if (progressListener != null) {
                        progressListener.onProgressUpdate(progress);
                    }
                });
            }

            @Override
            public boolean isCancelled() {
                final Future<?> task = measureTask;
                return task != null && task.isCancelled();
            }
        };
        if (type == FORMATTED_TEXT && Build.VERSION.SDK_INT >= 26) {
            return new OreoSpannableDocumentLayout(context, paint, host, listener);
        } else if (type == FORMATTED_TEXT && Build.VERSION.SDK_INT >= 23) {
            return new MarshmallowSpannableDocumentLayout(context, paint, host, listener);
        } else if (type == FORMATTED_TEXT) {
            return new LollipopSpannableDocumentLayout(context, paint, host, listener);
        }
        return new SpannableDocumentLayout(context, paint, host, listener);
    }

    public IDocumentLayout getLayout() {
        return layout;
    }

    public IDocumentLayout.LayoutParams getDocumentLayoutParams() {
        return layout.getLayoutParams();
    }

    public View getViewportView() {
        return viewportView;
    }

    public CharSequence getText() {
        return layout.getText();
    }

    public void setText(CharSequence text) {
        cancelMeasureTask();
        layout.setText(text);
        requestLayout();
        invalidate();
    }

    public void setMeasureTaskExecutor(Executor executor) {
        this.measureTaskExecutor = executor;
    }

    public void setOnLayoutProgressListener(ILayoutProgressListener listener) {
        this.progressListener = listener;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        this.cacheConfig = cacheConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measureState == MeasureTaskState.START && getMeasuredWidth() > 0) {
            startMeasureTask();
        }
    }

    private void startMeasureTask() {
        measureState = MeasureTaskState.AWAIT;
        if (progressListener != null) {
            progressListener.onStart();
        }
        final FutureTask<Boolean> task = new FutureTask<>(layout::measure);
        measureTask = task;
        final Runnable finish = () -> mainHandler.post(() -> onMeasureTaskDone(task));
        final Runnable run = () -> {
            task.run();
            finish.run();
        };
        if (measureTaskExecutor != null) {
            measureTaskExecutor.execute(run);
        } else {
            run.run();
        }
    }

    private void onMeasureTaskDone(FutureTask<Boolean> task) {
        if (task != measureTask) {
            return;
        }
        measureTask = null;
        boolean measured;
        try {
            measured = !task.isCancelled() && Boolean.TRUE.equals(task.get());
        } catch (Exception e) {
            measured = false;
        }
        if (!measured) {
            measureState = MeasureTaskState.START;
            if (progressListener != null) {
                progressListener.onCancelled();
            }
            return;
        }
        measureState = MeasureTaskState.FINISH;
        updateViewportViewSize();
        invalidate();
        if (progressListener != null) {
            progressListener.onFinish();
        }
    }

    /**
     * Gives the viewport the height of the measured text, so the view scrolls over all of it.
     */
    protected void updateViewportViewSize() {
        final int height = layout.getMeasuredHeight();
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewportView.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            viewportView.setLayoutParams(params);
        }
        // the scroll view measures its child without a height limit: the minimum height is the height then
        viewportView.setMinimumHeight(height);
        final int width = getMeasuredWidth();
        viewportView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        viewportView.layout(0, 0, width, height);
    }

    public void cancelMeasureTask() {
        final Future<?> task = measureTask;
        if (task != null) {
            task.cancel(true);
            measureTask = null;
        }
        measureState = MeasureTaskState.START;
    }

    /**
     * Drops what was drawn or measured for the old size and text: the text is measured again.
     */
    public void destroyCache() {
        measureState = MeasureTaskState.START;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        drawLayout(canvas, getPaddingLeft(), getPaddingTop(), isRtl);
    }

    protected synchronized void drawLayout(Canvas canvas, int left, int top, boolean isRtl) {
        layout.draw(canvas, left, top, isRtl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    final ClickableSpan link = findLink(event.getX(), event.getY() + getScrollY());
                    if (link != null) {
                        link.onClick(this);
                        return true;
                    }
                    if (isClickable()) {
                        return performClick();   // elsewhere a tap clicks a clickable view (its widget's tap actions)
                    }
                }
                break;
            default:
                break;
        }
        final boolean scrolled = mScrollingEnabled && super.onTouchEvent(event);
        return scrolled || isClickable() || findLink(downX, downY + getScrollY()) != null;
    }

    /**
     * @return the link under the point (in the text's coordinates), or null
     */
    private ClickableSpan findLink(float x, float y) {
        if (!(layout instanceof SpannableDocumentLayout)) {
            return null;
        }
        final Layout lines = ((SpannableDocumentLayout) layout).getLayout();
        if (lines == null || !(lines.getText() instanceof Spanned)) {
            return null;
        }
        final IDocumentLayout.LayoutParams params = layout.getLayoutParams();
        final float textX = x - getPaddingLeft() - params.insetPaddingLeft;
        final float textY = y - getPaddingTop() - params.insetPaddingTop;
        if (textY < 0 || textY > lines.getHeight()) {
            return null;
        }
        final int line = lines.getLineForVertical((int) textY);
        if (textX < lines.getLineLeft(line) || textX > lines.getLineRight(line)) {
            return null;
        }
        final int offset = lines.getOffsetForHorizontal(line, textX);
        final ClickableSpan[] links = ((Spanned) lines.getText()).getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}
