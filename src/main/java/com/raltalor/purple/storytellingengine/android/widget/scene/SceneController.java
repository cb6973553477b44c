/*
 * Drives one scene. It sizes its view, applies its appearance drawables, registers the scene's
 * signal inputs with the engine's dispatcher and runs two pausable timers derived from the scene
 * duration. Both timers share one handler thread and call back into onTimeout: the fade timer, set
 * to 80% of the duration, tells listeners the scene is detaching, and the full timer tells them it
 * became invisible. The lifecycle calls keep the inputs and timers in step. start2 registers the
 * inputs, notifies attachment and starts the timers. pause and resume follow the timers. makeReady
 * unregisters the inputs and stops the timers, and destroy cancels the timers and empties the
 * view.
 */
package com.raltalor.purple.storytellingengine.android.widget.scene;

import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawableFactory;
import com.raltalor.purple.storytellingengine.android.util.PausableTimer;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.SignalEvaluator;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;
import com.raltalor.purple.storytellingengine.android.widget.ValueObserver;
import com.raltalor.purple.storytellingengine.android.widget.WidgetLayoutParams;
import com.raltalor.purple.storytellingengine.android.widget.WidgetView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that handles {@link SceneModel} and a {@link SceneView}. Also a {@link PausableTimer.TimerListener}
 * and a {@link ValueObserver}.
 */
public class SceneController extends ContainerWidgetController implements PausableTimer.TimerListener, ValueObserver {

    public interface SceneListener {

        void onSceneAttached(SceneController sender);

        void onSceneDetached(SceneController sender);

        void onSceneVisibilityChanged(boolean visible, SceneController sender);
    }

    /**
     * A set, so adding the same listener twice still notifies it once per event.
     */
    private final Set<SceneListener> listeners2 = new HashSet<>();

	private final PausableTimer timer;

    private final PausableTimer fadeTimer;

    private final SignalDispatcher childManager;

	public SceneController(StorytellingEngine storytelling, SceneModel widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
		super(storytelling, widget, parent);
		// Both timers are created with this same handler thread object taken from the widget
		// registry.
		HandlerThread handlerThread = storytelling.getWidgetRegistry().getHandlerThread("TimerThread");
	    long durationInMiliseconds = widget.getDurationMillis();
		this.timer = new PausableTimer(handlerThread, durationInMiliseconds, this);
        // With a 2.5 s scene (2500 ms), the fade timer fires at 2000 ms and the main timer at 2500
        // ms.
        long fadeDurationInMiliseconds = (long) (widget.getDurationMillis() * 0.8d);
        this.fadeTimer = new PausableTimer(handlerThread, fadeDurationInMiliseconds, this);
		this.childManager = storytelling.getActionListener();
	}

    @Override
    public int[] measure(View container, int widthSpec, int heightSpec) {
        // For a null or GONE container, the location is returned right after resetLocation, with
        // no parent lookup.
        resetLocation();
        if (container == null || container.getVisibility() == View.GONE) {
            return location;
        }
        AbstractWidgetController parent = getParent();
        if (parent == null) {
            // A scene must have a parent, because the fallback height is read from the parent's
            // widget.
            throw new AssertionError();
        }
        int smallerSize = parent.getWidget().getMarginLeft();
        float currentScale = scale;
        // The width is always the spec size, whatever the spec mode.
        int x = View.MeasureSpec.getSize(widthSpec);
        int y;
        int modeHeight = View.MeasureSpec.getMode(heightSpec);
        if (modeHeight == View.MeasureSpec.EXACTLY) {
            y = View.MeasureSpec.getSize(heightSpec);
        } else { // No exact height set, derive it from the parent's widget and the scale
            // For example, a parent left margin of 400 at scale 0.5 gives a height of 200.
            y = (int) (smallerSize * currentScale);
        }
        location[0] = x;
        location[1] = y;
        return location;
    }


	@Override
	protected SceneView createView(ViewGroup container) {
		return new SceneView(storytelling.getEngineManager().getContext(), this);
	}

    @Override
    protected void applyLayout(View view, ViewGroup container) {
        super.applyLayout(view, container);
        TextStyle style = ((SceneModel) widget).getAppearance();
        if (style != null) {
            // The first drawable becomes the background. The second is drawn by the view on top of
            // its children.
            Pair<? extends Drawable, ? extends Drawable> drawable = ShadowDrawableFactory.createDrawables(storytelling, style);
            ViewUtils.setBackgroundCompat(view, drawable.first);
            if (view instanceof WidgetView) {
                WidgetView widgetView = (WidgetView) view;
                widgetView.setForegroundDrawable(drawable.second);
            }
        }
    }

    @Override
    protected WidgetLayoutParams createLayoutParams() {
        // Scenes fill their stage in both directions.
        return new StageView.StageLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

	@Override
    public void start2() {
    	super.start2();
        for (SignalInput child : ((SceneModel) widget).getChildren2()) {
            // Each child input is registered with this controller, which is a ValueObserver and so
            // can receive provideValues and onValueChanged calls.
            childManager.register(this, child);
        }
		// Listeners hear of the attachment before any timer starts.
		notifyAttached();
        // A scene with zero or negative duration starts no timers, so onTimeout is never reached
        // for it.
        if (((SceneModel) widget).getDurationMillis() > 0) { timer.start(); fadeTimer.start(); }
    }

    @Override
    public void resume() {
    	super.resume();
        if (((SceneModel) widget).getDurationMillis() > 0) { timer.resume(); fadeTimer.resume(); }
    }

	@Override
	public void pause() {
        // The timers are paused before the superclass pauses, so no timeout fires while the widget
        // is pausing.
        timer.pause();
        fadeTimer.pause();
	    super.pause();
	}

	@Override
	public void makeReady() {
        for (SignalInput child : ((SceneModel) widget).getChildren2()) {
            childManager.unregister(this, child);
        }
	    // The timers are stopped here rather than cancelled, which leaves them usable by a later
	    // start2. destroy is where they are cancelled.
	    timer.stop();
        fadeTimer.stop();
        super.makeReady();
	}

	@Override
	public void destroy() {
        timer.cancel();
        fadeTimer.cancel();
		// The view is null when it was never created.
		if (view != null) {
			((SceneView) view).removeAllViews();
		}
		super.destroy();
	}

	@Override
	protected void loadContent(StorytellingBundle bundle, ContentLoadedListener listener) {
		// nothing to do
	}

	@Override
	protected void releaseContent () {
		// nothing to do
	}

    @Override
    public boolean isEnabled() {
        AbstractWidgetController<? extends BaseWidget, ? extends View> parent = getParent();
        // A scene has no enabled state of its own. It is enabled only while a parent exists and
        // that parent is enabled.
        return parent != null && parent.isEnabled();
    }

    @Override
    public void onTimeout(PausableTimer sender) {
        // The sender is matched by equals to tell which of the two timers fired.
        if (sender.equals(fadeTimer)) {
            notifyDetached();
        } else {
            notifyVisibilityChanged(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void provideValues(SignalEvaluator observer) {
        // Exposes the scene length in milliseconds as the variable "duration".
        observer.setVariable("duration", ((SceneModel) getWidget()).getDurationMillis());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onValueChanged(SignalEvaluator observer, double newValue) {
    	String properties = observer.getSignalInput().getProperty();
    	switch (properties) {
    		// Seeks the enter animation to the new value truncated to a long, so 1500.9 becomes
    		// 1500. Other properties are ignored.
    		case "currentAnimationTime":
    		    getEnterAction().seekTo((long) newValue);
    			break;
		}
    }

    public void addListener(SceneListener listener) {
        listeners2.add(listener);
    }

    public void onLoaded(LoadCallback callback) {
            // Loads only while the state is still before READY, so repeated calls do not reload a
            // scene that is already loaded.
            if (getState().getStateIndex() < WidgetState.READY.getStateIndex()) {
                this.load(callback);
            }
    }

    private synchronized void notifyAttached() {
        // Listeners are called on a copy, so a listener that calls addListener during notification
        // cannot disturb the loop. The copy is taken while holding this object's lock.
        final Set<SceneListener> listeners = new HashSet<>(listeners2);
        for (SceneListener listener : listeners) {
            listener.onSceneAttached(this);
        }
    }

    private synchronized void notifyDetached() {
        final Set<SceneListener> listeners = new HashSet<>(listeners2);
        for (SceneListener listener : listeners) {
            listener.onSceneDetached(this);
        }
    }

    /**
     * The parameter carries the visibility flag that is passed to each listener.
     */
    private synchronized void notifyVisibilityChanged(boolean limbo) {
        final Set<SceneListener> listeners = new HashSet<>(listeners2);
        for (SceneListener listener : listeners) {
            listener.onSceneVisibilityChanged(limbo, this);
        }
    }
}
