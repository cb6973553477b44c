package com.raltalor.purple.android.commons.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.commons.ResourceIds;
import com.raltalor.purple.android.commons.util.ColorUtils2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for {@link android.app.Activity}-related tasks
 */
public final class ActivityUtils {

    private static final Logger logger = LoggerFactory.getLogger(ActivityUtils.class);

    private ActivityUtils() {
    }

    /**
     * Sets statusbar tint color to a 20% darker color. Should be used with fullscreen theme e.g.:
     *
     * <pre>
     * {@code
     * <style name="My.FullScreenTheme" parent="Theme.AppCompat.NoActionBar.FullScreen">
     *     <item name="android:windowTranslucentStatus">true</item>
     *     <item name="android:windowTranslucentNavigation">true</item>
     *     <item name="android:windowIsTranslucent">true</item>
     *     <item name="android:fitsSystemWindows">true</item>
     * </style>
     * }
     * </pre>
     *
     * @param activity the activity which's statusbar color should be initialized.
     * @param color    the base color that is darkened for the statusbar
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarTint(final Activity activity, final int color) {
        // Window.setStatusBarColor exists only from API 21, so on older devices this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Scales the color by 0.8 before applying it, which the method doc describes as 20%
            // darker.
            int darkenColor = ColorUtils2.scaleColor(color, 0.8f);
            Window window = activity.getWindow();
            window.setStatusBarColor(darkenColor);
        }
    }

    /**
     * Starts a {@link Intent} using a fade transition animation
     *
     * @param activity the {@link Activity} calling the new activity
     * @param intent   the {@link Intent} for the activity
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startActivityWithFade(final Activity activity, final Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The startActivity overload that takes an options Bundle was added in API 16. That is
            // why older devices take the plain branch below.
            Bundle options = ActivityOptions.makeCustomAnimation(activity, android.R.anim.fade_in,
                    android.R.anim.fade_out).toBundle();
            activity.startActivity(intent, options);
            // The same animations are also passed to overridePendingTransition, so both branches
            // request the identical fade.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Starts a {@link Intent} using a slide transition animation
     *
     * @param activity      the {@link Activity} calling the new activity
     * @param intent        the {@link Intent} for the activity
     * @param enter_resId   Animation resource if enter animation.
     * @param leave_resId   Animation resource if leave animation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void startActivityWithAnimation(final Activity activity, final Intent intent,
            final int enter_resId, final int leave_resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The resource ids are passed unchecked. They must be valid animation resources or 0.
            Bundle options = ActivityOptions.makeCustomAnimation(activity, enter_resId, leave_resId).toBundle();
            activity.startActivity(intent, options);
            activity.overridePendingTransition(enter_resId, leave_resId);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(enter_resId, leave_resId);
        }
    }

    public static AppCompatActivity getAppCompatActivity(Fragment fragment) {
        // A fragment that is not attached has a null activity, which also fails this instanceof
        // test and throws.
        if (!(fragment.getActivity() instanceof AppCompatActivity)) {
            throw new UnsupportedOperationException("Not an AppCompatActivity");
        }
        return (AppCompatActivity) fragment.getActivity();
    }

    /**
     * Calls {@link #startActivityWithFade(Activity, Intent)} or {@link #startActivityWithAnimation(Activity, Intent, int, int)}
     * with the matching enter and exit animation depending on the given {@link TransitionType}
     *
     * @param activity       the {@link Activity} calling the new activity
     * @param intent         the {@link Intent} for the activity
     * @param transitionType the {@link TransitionType}
     */
    public static void startActivityWithTransition(final Activity activity, final Intent intent,
            final TransitionType transitionType) {
        // A null transitionType throws NullPointerException here, because switching on an enum
        // dereferences it. Any constant not listed starts nothing.
        switch (transitionType) {
            case NONE:
                ActivityUtils.startActivityWithFade(activity, intent);
                break;
            case FADE:
                ActivityUtils.startActivityWithAnimation(activity, intent, android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
            case SLIDE_IN_LEFT:
                ActivityUtils
                        .startActivityWithAnimation(activity, intent, ResourceIds.anim.slide_in_left,
                                android.R.anim.fade_out);
                break;
            case SLIDE_IN_TOP:
                ActivityUtils.startActivityWithAnimation(activity, intent, ResourceIds.anim.slide_in_top,
                        android.R.anim.fade_out);
                break;
            case SLIDE_IN_RIGHT:
                ActivityUtils
                        .startActivityWithAnimation(activity, intent, ResourceIds.anim.slide_in_right,
                                android.R.anim.fade_out);
                break;
            case SLIDE_IN_BOTTOM:
                ActivityUtils.startActivityWithAnimation(activity, intent, ResourceIds.anim.slide_in_bottom,
                        android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Returns the exit animation matching the given {@link TransitionType}
     *
     * @param transitionType the {@link TransitionType}
     *
     * @return the resource id of the exit animation
     */
    public static int getExitAnimation(TransitionType transitionType) {
        switch (transitionType) {
            case NONE:
            // The default branch means any unlisted type also yields -1, which is not a resource
            // id. Callers must check for it before using the result as an animation.
            default:
                return -1;
            case FADE:
                return android.R.anim.fade_out;
            case SLIDE_IN_LEFT:
                return ResourceIds.anim.slide_out_left;
            case SLIDE_IN_TOP:
                return ResourceIds.anim.slide_out_top;
            case SLIDE_IN_RIGHT:
                return ResourceIds.anim.slide_out_right;
            case SLIDE_IN_BOTTOM:
                return ResourceIds.anim.slide_out_bottom;
        }
    }

    /**
     * Hides the software keyboard if activity is currently focussed on a view
     *
     * @param activity the {@link Activity} which keyboard should be hidden
     */
    public static void hideKeyboard(final Activity activity) {
        // If no view has focus, there is no window token to hide from, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideKeyboard(activity, view);
        }
    }

    /**
     * Hides the software keyboard
     *
     * @param activity the {@link Activity} which keyboard should be hidden
     * @param view the {@link View} that has the current input focus
     */
    public static void hideKeyboard(final Activity activity, final View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays visible.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Tries to open the specified url in a chrome custom tab with the given activity and the specified flags.
     *
     * @param activity the current activity
     * @param url the url to open
     * @param flags flags to modify the custom tab. See {@link android.content.Intent#addFlags(int)}.
     * @return true if activity can handle given URL, false otherwise.
     */
    public static boolean openUrl(final Activity activity, final String url, final int... flags) {
        try {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
              .setToolbarColor(ContextCompat.getColor(activity, ResourceIds.color.app_actionbar_background_color))
              .setShowTitle(true)
              .build();
            // The null check covers callers that pass an explicit null array instead of no
            // varargs.
            if (flags != null && flags.length > 0) {
                for (int flag : flags) {
                    customTabsIntent.intent.addFlags(flag);
                }
            }
            // Uri.parse does not validate the string, so a malformed url only fails when an
            // activity tries to resolve it.
            customTabsIntent.launchUrl(activity, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException e) {
            logger.warn("Could not open url: {}", e.getMessage());
            return false;
        }
    }
}
