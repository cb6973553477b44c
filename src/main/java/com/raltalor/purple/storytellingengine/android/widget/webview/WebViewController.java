/*
 * Drives one StorytellingWebView widget: it creates and styles the view, loads the widget's URL,
 * and loads or unloads the page as the widget's visibility changes. Behaviour depends on the
 * config's cache flag. With caching on, loadContent reports done at once, the page is loaded when
 * the widget becomes visible and replaced by about:blank when it is hidden. With caching off, the
 * page is loaded in loadContent. http(s) URLs are loaded directly. Other URLs are resolved through
 * the content provider on an io thread, and their callback waits in pendingCallback until
 * onPageLoaded.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Optional;
import com.raltalor.purple.storytellingengine.android.DeviceCompat;
import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewController extends AbstractWidgetController implements StorytellingWebView.PageLoadListener {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebViewController.class);

	/**
	 * Last computed visibility; updateVisibility acts only when a new result differs from it.
	 */
	private boolean visible;

	private final Rect screenRect = new Rect();

	private final Rect preloadRect = new Rect();

	private final Rect globalRect = new Rect();

	private final Point offset = new Point();

	private final Rect parentRect = new Rect();

	/**
	 * Set when an http(s) URL was loaded directly, whose callback already ran, so onPageLoaded
	 * must not run a pending callback.
	 */
	private boolean loadedLocally;

	/**
	 * Callback held from a local-file load until its page finishes; cleared when fired or when
	 * content is released.
	 */
	private ContentLoadedListener pendingCallback;

	/**
	 * Pending local-file resolution; disposed by initActions before a new load or a blank page,
	 * and cleared on completion.
	 */
	private Disposable subscription;

	@Override
	protected View createView(ViewGroup parent) {
		return createWebView(parent);
	}

	public WebViewController(StorytellingEngine storytelling, StorytellingWebWidget widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parentController) {
		super(storytelling, widget, parentController);
	}

	protected StorytellingWebView createWebView(ViewGroup parent) {
		return new StorytellingWebView(storytelling.getEngineManager().getContext(), this);
	}

	@Override
	protected void applyLayout(View view, ViewGroup parent) {
		super.applyLayout(view, parent);

		if (view instanceof StorytellingWebView) {
			StorytellingWebView webView = (StorytellingWebView) view;
			webView.addPageLoadListener(this);

			TextStyle style = ((StorytellingWebWidget) widget).getAppearance();
			if (style != null) {
				// Moves the shadow from the layered background drawable onto the web view.
				if (webView.getBackground() instanceof ShadowLayerDrawable) {
					ShadowDrawable shadow = ((ShadowLayerDrawable) view.getBackground()).getShadow();
					if (shadow != null) {
						webView.setShadowDrawable(shadow);
					}
				}

				// The value of getFontName is parsed as a colour; any alpha below 255 makes the
				// web view's own background transparent.
				int fillColor = ColorParser.parseColor(style.getFontName());
				if (Color.alpha(fillColor) < 255) {
					webView.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			webView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
	}

	@Override
	protected void loadContent(StorytellingBundle content, ContentLoadedListener callback) {
		if (view != null) {
            // With caching on, loading is left to updateVisibility, so the content is reported as
            // loaded straight away.
            if (storytelling.getConfig().isCacheEnabled()) {
                callback.onContentLoaded();
            } else {
                loadUrlAsync(callback, (StorytellingWebView) view);
            }
		}
	}

	@Override
	public void resume() {
		if (view != null) {
			((StorytellingWebView) view).resume();
		}
		super.resume();
	}

	@Override
	public void pause() {
		if (view != null) {
			((StorytellingWebView) view).pauseMedia();
		}
		super.pause();
	}

	@Override
	protected void releaseContent() {
		if (view != null) {
			((StorytellingWebView) view).pause();
			pendingCallback = null;
		}
	}

	@Override
	public void destroy() {
		if (view != null) {
			((StorytellingWebView) view).removePageLoadListener(this);
		}
		super.destroy();
	}

	@Override
	public void onLayout(int left, int top, int right, int bottom) {
		super.onLayout(left, top, right, bottom);

		StorytellingView storytellingView = (StorytellingView) storytelling.getView();
		int currentHeight = storytellingView.getHeight();
		int currentWidth = storytellingView.getWidth();

		// The preload area extends half a screen on each side. For a 1080x1920 view it is (-540,
		// -960, 1620, 2880).
		int preloadOffsetHeight = currentHeight / 2;
		int preloadOffsetWidth = currentWidth / 2;

		screenRect.set(0, 0, currentWidth, currentHeight);
		preloadRect.set(-preloadOffsetWidth, -preloadOffsetHeight, currentWidth + preloadOffsetWidth, currentHeight + preloadOffsetHeight);

		// Called with an empty Rect, which is passed on to the superclass; the visibility checks
		// here use their own rects.
		updateVisibility(new Rect());
	}

	@Override
	public void updateVisibility(Rect parent) {
		super.updateVisibility(parent);

		boolean visible;
		if (((StorytellingWebWidget) widget).isTransparent()) {
			visible = isWithinPreloadRect(view);
		} else {
			visible = isViewVisible(view);
		}
		// trigger redraw when the view becomes visible
		if (!this.visible && visible) {
			view.invalidate();
		}

		// Pages are loaded and blanked on visibility changes only when caching is on; the new
		// state is stored in either case.
		if (this.visible != visible) {
            if (storytelling.getConfig().isCacheEnabled()) {
                if (visible) {
                    loadUrlAsync(null, (StorytellingWebView) view);
                } else {
                    loadBlankPage();
                }
            }
			this.visible = visible;
		}
	}

	@Override
	public void onPageLoaded() {
		// Fires the waiting callback once, when the page started by applyResolvedUrl finishes.
		if (!loadedLocally && pendingCallback != null) {
			pendingCallback.onContentLoaded();
			pendingCallback = null;
		}
	}

	private void loadUrlAsync(final ContentLoadedListener callback, final StorytellingWebView webView) {
		String url = ((StorytellingWebWidget) widget).getUrl();
		// don't reload a page that is already loaded
		if (!TextUtils.isEmpty(url) && !webView.isLoaded()) {
			Uri uri = Uri.parse(url);
			// Any earlier resolution is disposed first. defer runs resolveLocalHtml on the io
			// thread and the result is delivered on the main thread; an absent result is filtered
			// out, so only onLoadComplete runs.
			if (!UrlUtils.isHttpUri(uri)) {
				initActions();

				subscription = Observable.defer(() -> loadLocalFile(uri)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).filter(Optional::isPresent)
						.map(Optional::get).subscribe(resolvedUrl -> applyResolvedUrl(callback, webView, resolvedUrl), WebViewController::logLoadError,
						() -> WebViewController.this.onLoadComplete());
			} else {
				// For an http(s) URL the callback runs right after loadUrl is called, not when the
				// page finishes.
				loadedLocally = true;

				webView.setInitialUrl(url);
				webView.loadUrl(url);
				if (callback != null) {
					callback.onContentLoaded();
				}
			}
		} else {
			if (callback != null) {
				callback.onContentLoaded();
			}
		}
	}

	private ObservableSource<Optional<String>> loadLocalFile(final Uri uri) throws Exception {
		return Observable.just(Optional.fromNullable(UrlUtils.resolveLocalHtml(storytelling.getConfig().getContentProvider(), uri, true)));
	}

	private void applyResolvedUrl(final ContentLoadedListener callback, final StorytellingWebView webView, String resolvedUrl) throws Exception {
		if (!TextUtils.isEmpty(resolvedUrl)) {
			// The callback is deferred to onPageLoaded; an empty resolved URL reports done at once
			// instead.
			pendingCallback = callback;

			webView.setInitialUrl(resolvedUrl);
			webView.loadUrl(resolvedUrl);
		} else {
			if (callback != null) {
				callback.onContentLoaded();
			}
		}
	}

	private static void logLoadError(Throwable throwable) throws Exception {
		LOGGER.warn("Could not load local file: {}", throwable.getMessage());
	}

	private void onLoadComplete() throws Exception {
		subscription = null;
	}

	private void initActions() {
		if (subscription != null) {
			subscription.dispose();
			subscription = null;
		}
	}

	/**
	 * Cancels a pending load and unloads the page of the StorytellingWebView.
	 */
	private void loadBlankPage() {
		initActions();

		if (view != null) {
			((StorytellingWebView) view).loadUrl("about:blank");
		}
	}

	/**
	 * The view counts as visible only if it and every ancestor up to the StorytellingView are
	 * VISIBLE and the view's screen rect still overlaps each ancestor's rect. intersect shrinks
	 * globalRect at each step, so each test uses what is left. With no on-screen rect at all, the
	 * view still counts as visible while it shows a custom view.
	 */
	private boolean isViewVisible(View view) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return false;
		}

		boolean visible = view.getGlobalVisibleRect(globalRect);
		if (visible) {
			View parent = (View) view.getParent();
			while (parent != null && !(parent instanceof StorytellingView)) {
				if (parent.getVisibility() != View.VISIBLE) {
					return false;
				}

				parent.getGlobalVisibleRect(parentRect);
				if (!globalRect.intersect(parentRect)) {
					return false;
				}

				// An ancestor whose parent is not a View is the top of the hierarchy, so the walk
				// ends as visible.
				if (!(parent.getParent() instanceof View)) {
					return true;
				}

				parent = (View) parent.getParent();
			}
			return true;
		} else {
			return ((StorytellingWebView) view).hasCustomView();
		}
	}

	// checks whether the view lies within the preload area around the screen
	private boolean isWithinPreloadRect(View view) {
		if (view == null) {
			return false;
		}

		// Any part on screen means visible at once. Otherwise, on platforms below Lollipop and on
		// devices flagged by DeviceCompat, the rect is moved to the returned offset before it is
		// tested against the preload area.
		if (view.getGlobalVisibleRect(globalRect, offset)) {
			return true;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || (DeviceCompat.legacyOffsetDevice && DeviceCompat.legacyOffsetBuild)) {
			globalRect.offsetTo(offset.x, offset.y);
		}

		return preloadRect.intersects(globalRect.left, globalRect.top, globalRect.right, globalRect.bottom);
	}

    /**
     * Overwrites the stored state, so the next updateVisibility compares against this value when
     * it decides whether to load or blank.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
