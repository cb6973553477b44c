/*
 * Drives a popup container widget: it builds a PopupView that starts invisible, sets its fade
 * durations, background and touch handling from the PopupModel, and opens or closes it in response
 * to TogglePopupAction and HidePopupAction. The lifecycle calls start2, resume, pause and
 * makeReady, and onVisibilityChanged, reach the base controller only while the view exists and is
 * visible, so a hidden popup's children stay inactive. Showing passes start2 as the callback to
 * run once the view has appeared, and hiding goes through PopupView, which calls makeReady before
 * turning invisible. Visibility is carried across bundles under the key VISIBLE, written in
 * onPrepare and read back in onSave.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.layout.DefaultLayout;
import com.raltalor.purple.storytellingengine.android.layout.DefaultResourceProvider;
import com.raltalor.purple.storytellingengine.android.layout.MagazineLayout;
import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetLayoutParams;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PopupController extends ContainerWidgetController {

    private static final Logger LOGGER = LoggerFactory.getLogger(PopupController.class);

    public PopupController(final StorytellingEngine storytelling,
                           final PopupModel widget,
                           final AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytelling, widget, parent);
    }

    @Override
    protected void releaseContent() {
        // nop on purpose
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams() {
        // Fills the parent in both directions, so the popup covers its whole container; in
        // fullscreen modes PopupView.layoutChild positions the children inside it.
        return new WidgetLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    @Override
    protected View createView(final ViewGroup parent) {
        return this.createPopupView(parent);
    }

    /**
     * Hook for building the view; the parent argument is not used here, and the view gets the
     * engine's context and this controller.
     */
    protected PopupView createPopupView(final ViewGroup parent) {
        return new PopupView(this.storytelling.getEngineManager().getContext(), this);
    }

    @Override
    protected void applyLayout(final View view, final ViewGroup parent) {
        super.applyLayout(view, parent);

        final PopupView popupView = (PopupView) view;
        // Popups start hidden; only show and showAnimated make them visible, and the
        // visibility-gated lifecycle methods below depend on this starting state.
        popupView.setVisibility(View.INVISIBLE);
        popupView.setFadeOutDuration(((PopupModel) this.widget).getFadeOutDuration());
        popupView.setFadeInDuration(((PopupModel) this.widget).getFadeInDuration());

        final FullscreenMode fullscreenMode = ((PopupModel) this.widget).getFullscreenMode();

        // Three cases: any fullscreen mode gets the model's background colour and is made
        // clickable so taps don't reach views beneath; fullscreen OFF without
        // dismiss-on-touch-outside stays transparent with no touch handling; fullscreen OFF with
        // dismiss-on-touch-outside gets the background colour and the listener below.
        if (!((PopupModel) this.widget).isDismissOnTouchOutside() || fullscreenMode != FullscreenMode.OFF) {
            if (fullscreenMode != FullscreenMode.OFF) {
                popupView.setBackgroundColor(ColorParser.parseColor(((PopupModel) this.widget).getBackgroundColor()));
                popupView.setClickable(true);
            } else {
                // no need to trap click events
                popupView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            popupView.setBackgroundColor(ColorParser.parseColor(((PopupModel) this.widget).getBackgroundColor()));
            popupView.setOnTouchListener(new View.OnTouchListener() {

                // Reused buffer for getLocationOnScreen, so a touch does not allocate a new array.
                private final int[] location = new int[2];

                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    // Only the finger-up event decides dismissal; every other event falls through
                    // to the final return true.
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        final float outsideX = event.getRawX();
                        final float outsideY = event.getRawY();

                        final int childCount = popupView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            final View child = popupView.getChildAt(i);
                            child.getLocationOnScreen(this.location);

                            final int childX = this.location[0];
                            final int childY = this.location[1];

                            final int childWidth = child.getWidth();
                            final int childHeight = child.getHeight();

                            // Raw screen coordinates are tested against each child's on-screen
                            // rectangle with inclusive edges. Example: a child at (100, 200) sized
                            // 50x40 covers x 100..150 and y 200..240, so an up at (150, 240)
                            // counts as inside and nothing is dispatched.
                            final boolean insideX = outsideX >= childX && outsideX <= childX + childWidth;
                            final boolean insideY = outsideY >= childY && outsideY <= childY + childHeight;

                            if (insideX && insideY) {

                                // event occurred within the view's bounds - return to prevent dispatching action
                                return true;
                            }
                        }

                        // The up landed outside every child, or there are no children, so a toggle
                        // for this popup's own id is run; when it reaches onAction the view is
                        // visible, so it becomes a hide.
                        final TogglePopupAction action = new TogglePopupAction();
                        action.setPopupId(PopupController.this.widget.getWidgetId());
                        PopupController.this.runAction(action);
                    }

                    // event is consumed to prevent propagation
                    return true;
                }
            });
        }
    }

    @Override
    public int[] measure(final View view, final int widthMeasureSpec, final int heightMeasureSpec) {
        // Clears the inherited location array, which is reused as the returned width and height
        // pair.
        this.resetLocation();
        final FullscreenMode fullscreenMode = ((PopupModel) this.widget).getFullscreenMode();
        final int containerWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        final int containerHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Outside fullscreen mode the popup just reports the full container size.
        if (fullscreenMode == FullscreenMode.OFF) {
            this.location[0] = containerWidth;
            this.location[1] = containerHeight;
        } else {
            final List<AbstractWidgetController<? extends BaseWidget, ? extends View>> childControllers = this.children;
            // With no children in a fullscreen mode nothing is computed and the array is returned
            // as resetLocation left it.
            if (!childControllers.isEmpty()) {
                final AbstractWidgetController<?, ?> containedWidget = childControllers.get(0);
                final ContentStorage contentStorage;

                // Each fullscreen mode picks a ContentStorage implementation; FILL_INSIDE and
                // FILL_TO_WIDTH have their own, and any other non-OFF mode falls to DefaultLayout.
                if (fullscreenMode == FullscreenMode.FILL_INSIDE) {
                    contentStorage = new DefaultResourceProvider();
                } else if (fullscreenMode == FullscreenMode.FILL_TO_WIDTH) {
                    contentStorage = new MagazineLayout();
                } else {
                    contentStorage = new DefaultLayout();
                }

                final BaseWidget model = containedWidget.getWidget();
                // Bounds come from the first child's model size and margins within the container.
                // They go through onVisibilityChanged, so they reach the base controller only
                // while the popup is visible, and the popup itself still reports the full
                // container size.
                final Rect rect = contentStorage.calculateBounds(containedWidget.getStorytelling().getEngineManager().getContext(), model.getHeight(), model.getWidth(), model.getMarginTop(), model.getMarginLeft(), containerWidth, containerHeight);
                this.onVisibilityChanged(rect);
                this.location[0] = containerWidth;
                this.location[1] = containerHeight;
            }
        }
        return this.location;
    }

    @Override
    public void start2() {
        // Forwarded only when the view exists and is visible; onAction passes this method to show,
        // so it runs after the popup has appeared.
        if (this.view != null) {
            if (((PopupView) this.view).isVisible()) {
                super.start2();
            }
        }
    }

    @Override
    public void resume() {
        if (this.view != null) {
            if (((PopupView) this.view).isVisible()) {
                super.resume();
            }
        }
    }

    @Override
    public void pause() {
        if (this.view != null) {
            if (((PopupView) this.view).isVisible()) {
                super.pause();
            }
        }
    }

    @Override
    public void makeReady() {
        // PopupView.finishHide calls this before switching to INVISIBLE, which is why the
        // visibility check still lets it through during a hide.
        if (this.view != null) {
            if (((PopupView) this.view).isVisible()) {
                super.makeReady();
            }
        }
    }

    @Override
    protected void loadContent(
                               final StorytellingBundle bundle, final ContentLoadedListener contentLoadedListener) {
        // Content loading only restores state: the bundle stored under this widget's id, if
        // present, is handed to onSave, which may re-show the popup.
        if (bundle != null) {
            final StorytellingBundle childBundle = bundle.getBundle(this.getWidget().getWidgetId());
            if (childBundle != null) {
                this.onSave(childBundle);
            }
        }
    }

    @Override
    public void onPrepare(final StorytellingBundle bundle) {
        super.onPrepare(bundle);
        if (this.view != null) {
            // Records whether the popup is showing under the key VISIBLE; skipped if no view
            // exists yet.
            bundle.putBoolean("VISIBLE", ((PopupView) this.view).isVisible());
        }
    }

    @Override
    public void onSave(final StorytellingBundle bundle) {
        super.onSave(bundle);
        if (this.view != null) {
            // A stored VISIBLE of true re-shows the popup immediately without a fade; a missing
            // key counts as false.
            if (bundle.getBoolean("VISIBLE", false)) {
                ((PopupView) this.view).showAnimated(true, null);
            }
        }
    }

    @Override
    public boolean dispatchStorytellingAction(final BaseAction action) {
        PopupController.LOGGER.trace("{}{}\n{}\tdispatchStorytellingAction[action={}]", this.indent(), this.getClass().getSimpleName(), this.indent(), action);
        // Actions named popupWildcard are queued on the nearest StageController, searching from
        // this controller upward, with this controller as the source; if no ancestor is a
        // StageController the loop ends without queuing.
        if ("popupWildcard".equals(action.getName())) {
            // navigate to stage controller
            AbstractWidgetController<?, ?> parent = this;

            while (parent != null) {
                if (parent instanceof StageController) {
                    final StageController stageController = (StageController) parent;
                    stageController.addActionToQueue(action, this);

                    // prevent further dispatching
                    break;
                }
                parent = parent.getParent();
            }

            // After the search, a disabled action still goes through normal dispatch, while an
            // enabled one stops here and reports false.
            if (!action.isEnabled()) {
                return super.dispatchStorytellingAction(action);
            }
            return false;
        } else {
            return super.dispatchStorytellingAction(action);
        }

    }

    @Override
    public void onAction(final BaseAction action) {

        PopupController.LOGGER.trace("{}{}\n{}\tonStorytellingAction[action={}]", this.indent(), this.getClass().getSimpleName(), this.indent(), action);
        if (action instanceof TogglePopupAction) {
            final TogglePopupAction toggleAction = (TogglePopupAction) action;

            // Toggles only on a matching popup id; toggles for other popups are ignored and their
            // listeners are not notified here.
            if (this.widget.getWidgetId().equals(toggleAction.getPopupId())) {

                final PopupView popupView = (PopupView) this.view;
                if (popupView != null) {
                    // True when the view is not currently VISIBLE, meaning the toggle should show
                    // it.
                    final boolean visible = popupView.getVisibility() != View.VISIBLE;
                    if (visible) {
                        popupView.show(this::start2);
                    } else {
                        popupView.hide();
                    }
                }

                // Listeners are notified even when no view exists yet.
                action.notifyListeners();
            }
        } else if (action instanceof HidePopupAction) {
            // HidePopupAction carries no id check, so any one reaching this controller hides it.
            this.hidePopup();
            action.notifyListeners();
        }
    }

    @Override
    public void onVisibilityChanged(final Rect rect) {
        // Bound changes reach the base controller only while the popup is showing.
        if (this.view != null && ((PopupView) this.view).isVisible()) {
            this.updateBoundsBase(rect);
        }
    }

    /**
     * Bypasses the visibility check; PopupView uses it to push an empty Rect just before a shown
     * popup's next draw and after it has become invisible.
     */
    protected void updateBoundsBase(final Rect rect) {
        super.onVisibilityChanged(rect);
    }

    private void hidePopup() {
        final PopupView popupView = (PopupView) this.view;
        if (popupView != null) {
            popupView.hide();
        }
    }
}
