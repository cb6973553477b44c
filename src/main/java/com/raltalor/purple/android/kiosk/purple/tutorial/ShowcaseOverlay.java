/*
 * Runs a step-by-step tutorial overlay on top of an Activity. The constructor adds a fullscreen
 * scrim to the window and inflates a header and footer into it. show() colours the system bars,
 * builds a ShowcaseView and slides the footer in. After that, each footer button click takes the
 * next step from the OverlayConfig and points the showcase at that step's view. When getStep
 * returns null, or when hide() is called, the showcase and scrim are removed and the status bar
 * tint is reset; only the first path notifies the Listener.
 */
package com.raltalor.purple.android.kiosk.purple.tutorial;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.ui.ActivityUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShowcaseOverlay {

    private static final Logger LOG = LoggerFactory.getLogger(ShowcaseOverlay.class);

    private final Activity activity;

    private final OverlayConfig config;

    private final Listener listener;

    /**
     * Clickable layer on the decor root that holds header and footer and consumes touches, so the
     * activity underneath cannot be used while the tutorial runs.
     */
    private final FrameLayout scrim;

    private final ViewGroup header;

    private final ViewGroup footer;

    /**
     * Assigned only in show(), so show() must be called before hide() or any step update.
     */
    private ShowcaseView showcaseView;

    /**
     * Notified only when the steps run out, not when hide() is called.
     */
    public interface Listener {

        /**
         * Called if the tutorial has finished.
         */
        void onFinished();

    }

    /**
     * Constructor.
     *
     * @param activity The {@link Activity} the overlay is added to.
     * @param config   The {@link OverlayConfig} for the overlay.
     * @param listener The {@link Listener} to receive callback notifications. Can be {@code null}.
     */
    public ShowcaseOverlay(Activity activity, OverlayConfig config, Listener listener) {
        this.activity = activity;
        this.config = config;
        this.listener = listener;

        // The scrim is attached to the window as soon as the overlay is constructed; header and
        // footer stay invisible until show().
        this.scrim = TutorialViews.addFullscreenLayout(this.activity);
        this.header = TutorialViews.inflateHeader(scrim);
        this.footer = TutorialViews.inflateFooter(scrim);
    }

    /**
     * Shows this overlay to the user.
     */
    public ShowcaseView show() {
        // set status and nav bar color
        final int color = ContextCompat.getColor(activity, AppResources.ColorIds.black);
        TutorialViews.setBarColors(activity, color);

        // The listener returns false, so the scrim's own clickable handling still consumes the
        // event after the hint.
        scrim.setOnTouchListener((view, event) -> handleTouch(view, event));

        if (config.showHeader) {
            TutorialViews.setHeaderText(header, config.headerTitle, config.headerText);
            header.animate().alpha(1.0f).start();
        } else {
            header.animate().alpha(0.0f).start();
        }

        // With showShowcase, the first screen uses the config's fixed showcase, footer and button
        // texts, and steps begin on the first button click. Otherwise the first step is consumed
        // right away. Each getStep() call is treated as taking the next step.
        if (config.showShowcase) {
            showcaseView = new ShowcaseView.Builder(activity)
                    .withMaterialShowcase()
                    .setStyle(AppResources.StyleIds.Purple_Kiosk_HelpOverlays)
                    .setContentTitle(config.showcaseTitle)
                    .setContentText(config.showcaseText)
                    .build();
            // footerText is used as a format string with no arguments, so any literal percent sign
            // must be written as %%.
            TutorialViews.setHeaderFormatted(footer, config.footerText);
            TutorialViews.setButtonText(footer, config.buttonText);
        } else {
            showcaseView = new ShowcaseView.Builder(activity)
                    .withMaterialShowcase()
                    .setStyle(AppResources.StyleIds.Purple_Kiosk_HelpOverlays).build();
            updateStep(config.getStep());
        }
        showcaseView.show();

        header.setVisibility(View.VISIBLE);
        // The click listener is attached only when the 500 ms slide-in ends, so taps during the
        // animation do not advance steps.
        TutorialViews.slideIn(header, footer, new AnimatorListenerAdapter() {
            // Has the View.OnClickListener signature, so it can be passed as this::advance.
            private void advance(View v) {
                updateStep(config.getStep());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TutorialViews.setButtonClickListener(footer, this::advance);
            }
        });

        return showcaseView;
    }

    private boolean handleTouch(View v, MotionEvent event) {
        // Only drag movement triggers the bounce; a plain tap does not.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
            // nudge the continue button as a hint
            TutorialViews.bounceButton(footer);
        }
        return false;
    }

    /**
     * Display the view corresponding to the given {@code step}. The view must have the corresponding id as set to {@link OverlayConfig.Step#targetViewId}.
     *
     * @param step The current step.
     */
    private void updateStep(OverlayConfig.Step step) {
        // A null step ends the tutorial: the same teardown as hide(), followed by the listener
        // callback.
        if (step == null) {
            showcaseView.hide();
            TutorialViews.removeShowcase(showcaseView);
            TutorialViews.removeFullscreenLayout(activity, scrim);
            ActivityUtils.setStatusBarTint(activity, 0);
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            final View view = findStepView(activity, step.targetViewId);
            if (view != null) {
                showcaseView.setContentTitle(step.title);
                showcaseView.setContentText(step.text);
                // Moving to the target is animated for every step except the first, index 0.
                showcaseView.setShowcase(new ViewTarget(view), step.index != 0);
                // The footer format receives the 1-based step number and the total; for example,
                // index 2 of 5 steps passes 3 and 5.
                TutorialViews.setHeaderFormatted(footer, step.footerText, step.index + 1, config.getStepCount());
                TutorialViews.setButtonText(footer, step.buttonText);
            } else {
                // A step whose view is missing is skipped by recursing to the next step, until a
                // view is found or the steps run out.
                LOG.warn("Could not find view with id: {}", step.targetViewId);
                updateStep(config.getStep());
            }
        }
    }

    /**
     * Find a view by its short name.
     */
    private View findStepView(Activity activity, String name) {
        final Resources res = activity.getResources();
        // The package comes from a known app view id, so the name is looked up among the app's
        // ids; getIdentifier returns 0 for an unknown name.
        final int id = res.getIdentifier(name, "id", res.getResourcePackageName(AppResources.ViewIds.left_side_panel_button));
        return activity.findViewById(id);
    }

    /**
     * Removes this overlay.
     */
    public void hide() {
        // Same teardown as the final step in updateStep, but the listener is not notified.
        showcaseView.hide();
        TutorialViews.removeShowcase(showcaseView);
        TutorialViews.removeFullscreenLayout(activity, scrim);
        ActivityUtils.setStatusBarTint(activity, 0);
    }

}
