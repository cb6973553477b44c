/*
 * Forwards each touch this view receives to a separately set target view, which need not be its
 * child. When a target is set, a copy of the event goes to it, and the parent is kept from
 * intercepting the gesture between down and up. A target that consumes the event ends dispatch;
 * otherwise this view handles the original event itself.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * The touch proxy view that is able to send touch events to a completely different view that is not a child.
 */
public class TouchProxyView extends View {

    private View targetView;

    public TouchProxyView(Context context) {
        super(context);
    }

    public TouchProxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchProxyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchProxyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (targetView != null) {
            // Works on a copy, so the offset below never changes the original event that may still
            // reach super.dispatchTouchEvent.
            MotionEvent proxiedEvent = MotionEvent.obtain(event);

            ViewParent parent = getParent();
            if (parent != null) {
                switch (MotionEventCompat.getActionMasked(proxiedEvent)) {
                case MotionEvent.ACTION_DOWN: {
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                }
                default: {
                    break;
                }
                }
            }

            // Shifts x by this view's left edge when the target lies further left. With this view
            // at left 200, a target at 0 and a touch at x 30, the target sees x 230.
            int left = getLeft();
            if (targetView.getLeft() < left) {
                proxiedEvent.offsetLocation(left, 0);
            }

            if (targetView.dispatchTouchEvent(proxiedEvent)) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public View getTargetView() {
        return targetView;
    }
}
