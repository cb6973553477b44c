package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Jake Wharton's ViewPagerIndicator {@code CirclePageIndicator} (com.viewpagerindicator:library
 * 2.4.1, not served): one circle per page of the {@link ViewPager} it is bound to, the current page filled. With
 * snap on, the filled circle jumps when a page is selected instead of following the scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;

    private ViewPager viewPager;

    private int currentPage;

    private float pageOffset;

    private boolean snap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * context.getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(0x80FFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public boolean isSnap() {
        return snap;
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /** The number of circles: the pages of the bound pager's adapter. */
    public int getCount() {
        PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
        return adapter != null ? adapter.getCount() : 0;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        if (!snap) {
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (snap || pageOffset == 0) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = Math.max(getCount(), 1);
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float distance = 3 * radius;
        float left = (getWidth() - (count - 1) * distance) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * distance, cy, radius, pagePaint);
        }
        float filled = snap ? currentPage : currentPage + pageOffset;
        canvas.drawCircle(left + filled * distance, cy, radius, fillPaint);
    }
}
