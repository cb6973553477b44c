/*
 * Static helpers that build and animate the tutorial overlay's views and measure the system bars.
 * A fullscreen layer is attached to the window's decor root. Header and footer are inflated into
 * it, pinned to top and bottom, and on Lollipop and later stretched under the status and
 * navigation bars, whose colours are set there too. Text and button helpers look up android ids
 * text1, text2 and button1, so the inflated layouts must contain them. Bar heights come from the
 * platform status_bar_height dimension and from the gap between the usable and real display sizes.
 */
package com.raltalor.purple.android.kiosk.purple.tutorial;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.view.ViewUtils;

public final class TutorialViews {

    private TutorialViews() {
        // hidden constructor
    }

    /**
     * Launches the overlay by adding a fullscreen frame layout.
     */
    public static FrameLayout addFullscreenLayout(Activity activity) {
        final FrameLayout frameLayout = new FrameLayout(activity);
        // Clickable, so touches on empty parts of the layer are consumed instead of reaching the
        // activity below.
        frameLayout.setClickable(true);
        final int paddingTop;
        // Before Lollipop the whole layer is pushed below the status bar; from Lollipop the header
        // is padded instead, as inflateHeader does.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            paddingTop = 0;
        } else {
            paddingTop = getStatusBarHeight(activity);
        }
        // The layer is then added to the decor root with -1, -1, which is MATCH_PARENT for both
        // width and height, so it covers the whole window.
        frameLayout.setPadding(0, paddingTop, 0, 0);
        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).addView(frameLayout, -1, -1);
        return frameLayout;
    }

    public static void removeFullscreenLayout(Activity activity, FrameLayout frameLayout) {
        ((ViewGroup) activity.getWindow().getDecorView().getRootView()).removeView(frameLayout);
    }

    /**
     * The showcase's parent must be a non-null ViewGroup, as the cast requires.
     */
    public static void removeShowcase(ShowcaseView showcaseView) {
        ((ViewGroup) showcaseView.getParent()).removeView(showcaseView);
    }

    public static ViewGroup inflateHeader(ViewGroup root) {
        final LayoutInflater inflater = LayoutInflater.from(root.getContext());
        // Inflating against root without attaching gives FrameLayout params that can be adjusted
        // before addView.
        final View overlay = inflater.inflate(AppResources.LayoutIds.overlay_tutorial_header, root, false);
        if (overlay.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
            params.gravity = Gravity.TOP;
            if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                // The header grows by the status bar height and pads its content down by the same
                // amount, so its background lies behind the bar. For example, 168 px plus a 72 px
                // bar gives 240 px. The root's context must be an Activity for the cast.
                final int statusBarHeight = getStatusBarHeight((Activity) root.getContext());
                params.height += statusBarHeight;
                overlay.setPadding(0, statusBarHeight, 0, 0);
            }
        }
        // Starts invisible; ShowcaseOverlay.show makes the header visible and slideIn does the
        // same for the footer.
        overlay.setVisibility(View.INVISIBLE);
        root.addView(overlay);
        return (ViewGroup) overlay;
    }

    public static void setHeaderText(ViewGroup header, String title, String text) {
        ((TextView) ViewUtils.findView(header, android.R.id.text1)).setText(title);
        ((TextView) ViewUtils.findView(header, android.R.id.text2)).setText(text);
    }

    public static ViewGroup inflateFooter(ViewGroup root) {
        final LayoutInflater inflater = LayoutInflater.from(root.getContext());
        final View overlay = inflater.inflate(AppResources.LayoutIds.overlay_tutorial_footer, root, false);
        if (overlay.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) overlay.getLayoutParams();
            params.gravity = Gravity.BOTTOM;
            if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                // Adds room only for a bottom navigation bar; getNavigationBarHeight reports 0 for
                // a side bar.
                final int navigationBarHeight = getNavigationBarHeight(root.getContext());
                params.height += navigationBarHeight;
                overlay.setPadding(0, 0, 0, navigationBarHeight);
            }
        }
        overlay.setVisibility(View.INVISIBLE);
        root.addView(overlay);
        return (ViewGroup) overlay;
    }

    public static void setHeaderFormatted(ViewGroup footer, String formatter, Object... args) {
        final TextView text1 = (TextView) ViewUtils.findView(footer, android.R.id.text1);
        // String.format uses the default locale and throws on a stray % that has no matching
        // argument.
        text1.setText(String.format(formatter, args));
    }

    public static void setButtonText(ViewGroup footer, String formatter, Object... args) {
        final Button button = (Button) ViewUtils.findView(footer, android.R.id.button1);
        button.setText(String.format(formatter, args));
    }

    public static void setButtonClickListener(ViewGroup footer, View.OnClickListener clickListener) {
        final Button button = (Button) ViewUtils.findView(footer, android.R.id.button1);
        button.setOnClickListener(clickListener);
    }

    public static void bounceButton(ViewGroup footer) {
        final Button button = (Button) ViewUtils.findView(footer, android.R.id.button1);
        // Nudges the button left by a fifth of its width and back; a 300 px button moves 60 px,
        // bouncing over 2 seconds.
        final int distance = button.getWidth() / 5;
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(button, View.TRANSLATION_X, 0, -distance, 0);
        objectAnimator.setDuration(2000);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.start();
    }

    public static void slideIn(ViewGroup header, ViewGroup footer, Animator.AnimatorListener endListener) {
        // The footer starts shifted down by its layout height and slides up to rest; this offset
        // is a real pixel distance only when the height is set explicitly.
        final int height = footer.getLayoutParams().height;
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(footer, View.TRANSLATION_Y, height, 0);
        objectAnimator.setDuration(500);
        // Made visible before the animation starts, so the slide itself is seen.
        footer.setVisibility(View.VISIBLE);
        objectAnimator.addListener(endListener);
        objectAnimator.start();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void setBarColors(Activity activity, int color) {
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the runtime
        // check despite @TargetApi.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension; the method then returns
        // 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getNavigationBarHeight(Context context) {
        Point navigationBarSize = getNavigationBarSize(context);
        // A bar narrower than it is tall is a side bar and counts as 0. For example, (1080, 144)
        // gives 144 and (126, 1080) gives 0; (0, 0) also gives 0.
        return navigationBarSize.x < navigationBarSize.y ? 0 : navigationBarSize.y;
    }

    public static Point getNavigationBarSize(Context context) {
        Point displaySize = getDisplaySize(context);
        Point realDisplaySize = getRealDisplaySize(context);
        // If the usable width is short, the bar is on the side: (missing width, usable height),
        // e.g. real 1920 and usable 1794 give 126. If the height is short, the bar is at the
        // bottom. If neither is short, the result is (0, 0).
        if (displaySize.x < realDisplaySize.x) {
            return new Point(realDisplaySize.x - displaySize.x, displaySize.y);
        }
        if (displaySize.y < realDisplaySize.y) {
            return new Point(displaySize.x, realDisplaySize.y - displaySize.y);
        }
        return new Point();
    }

    public static Point getDisplaySize(Context context) {
        // "window" is the WINDOW_SERVICE name; getSize reports the area available to the app,
        // which excludes the system bars.
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Point getRealDisplaySize(Context context) {
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        // getRealSize exists from API 17; on 14 to 16 the raw size is read by reflection, and a
        // failure leaves the remaining values at 0. Below 14 the size stays (0, 0), so no
        // navigation bar is detected.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(display, new Object[0]);
                size.y = (Integer) Display.class.getMethod("getRawHeight", new Class[0]).invoke(display, new Object[0]);
            } catch (Exception e) {
                // ignore
            }
        }
        return size;
    }

}
