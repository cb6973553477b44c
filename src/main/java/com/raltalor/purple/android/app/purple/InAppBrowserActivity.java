/*
 * Shows a URL inside a BrowserFragment whose look is set by intent extras. createIntent writes
 * those extras and onCreate reads them back into the fragment. setContentView in onCreate runs
 * onContentChanged, which makes the toolbar the support action bar. onCreate then adds the
 * fragment and creates the main-thread handler. The ToolbarHost methods show or hide the action
 * bar, logo and fullscreen system UI, and several of them do nothing. Back requests from the
 * fragment finish the activity, while section and page requests start new activities.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.raltalor.purple.android.app.ActionUrlDelegate;
import com.raltalor.purple.android.app.NavigationOptions;
import com.raltalor.purple.android.app.ToolbarHost;
import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;

import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity capable of showing simple web contents.
 */
public class InAppBrowserActivity extends PurpleBaseActivity implements ToolbarHost, BrowserFragment.OnBackListener
{
    private static final Logger LOG = LoggerFactory.getLogger(InAppBrowserActivity.class);

    /**
     * Extra keys are written by createIntent and read in onCreate; both sides must use the same
     * constants.
     */
    private static final String EXTRA_ALLOW_OPEN_EXTERNAL = "EXTRA_ALLOW_OPEN_EXTERNAL";

    private static final String EXTRA_STATUS_BAR = "EXTRA_STATUS_BAR";

    private static final String EXTRA_CONTROLS = "EXTRA_CONTROLS";

    private static final String EXTRA_TITLE = "EXTRA_TITLE";

    private static final String EXTRA_TITLE_BAR = "EXTRA_TITLE_BAR";

    private static final String EXTRA_APP_LOGO = "EXTRA_APP_LOGO";

    private static final String EXTRA_URL = "EXTRA_URL";

    private static final String EXTRA_WEB_FRAGMENT_CONTEXT = "EXTRA_WEB_FRAGMENT_CONTEXT";

    /**
     * Main-looper handler created at the end of onCreate. It runs the immediate and delayed
     * fullscreen hides, and showActionBar clears everything queued on it.
     */
    private Handler handler;

    /**
     * Filled by component.inject in onComponentReady.
     */
    @Inject
    ActionUrlDelegate helper;

    /**
     * Passes a new NavigationOptions, so intents built here always carry non-null options.
     */
    public static Intent createIntent(Context context, String url, final String title, final boolean titleBar,
                                      final boolean appLogo, final boolean statusBar, final boolean controls,
                                      final boolean allowOpenExternal )
    {
        return createIntent(context, url, title, titleBar, appLogo, statusBar, controls, allowOpenExternal,
                new NavigationOptions());
    }

    public static Intent createIntent(Context context, String url, String title, final boolean titleBar,
                                      final boolean appLogo, final boolean statusBar, final boolean controls,
                                      final boolean allowOpenExternal, final NavigationOptions webFragmentContext)
    {
        final Intent intent = new Intent(context, InAppBrowserActivity.class);
        // A null title leaves the extra out, so onCreate reads null. The URL extra is always
        // written, even when null.
        if (title != null)
        {
            intent.putExtra(EXTRA_TITLE, title);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE_BAR, titleBar);
        intent.putExtra(EXTRA_APP_LOGO, appLogo);
        intent.putExtra(EXTRA_STATUS_BAR, statusBar);
        intent.putExtra(EXTRA_CONTROLS, controls);
        intent.putExtra(EXTRA_ALLOW_OPEN_EXTERNAL, allowOpenExternal);
        // Read back in onCreate with getParcelableExtra.
        intent.putExtra(EXTRA_WEB_FRAGMENT_CONTEXT, webFragmentContext);
        return intent;
    }

    @Override
    protected void onComponentReady(PurpleActivityComponent component)
    {
        component.inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        resolveSkipLifecycle();
        // Inflating the layout calls onContentChanged, so the toolbar and action bar exist before
        // the fragment is added.
        setContentView(AppResources.LayoutIds.activity_inapp_browser);

        // The same opaque action bar color is used for the toolbar background in onContentChanged.
        int tintColor = ContextCompat.getColor(this, AppResources.ColorIds.app_actionbar_background_color);
        tintColor = ColorUtils2.withOpacity(tintColor, 1.0F);
        ActivityUtils.setStatusBarTint(this, tintColor);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the old fragment into the container. A
        // new one is built only when the container is empty, which keeps the restored page state.
        if (fragmentManager.findFragmentById(AppResources.ViewIds.container_web_fragment) == null)
        {
            Intent intent = getIntent();
            String title = intent.getStringExtra(EXTRA_TITLE);
            // Missing extras fall back to: title bar shown, logo hidden, status bar shown,
            // controls hidden, external opening disallowed.
            BrowserFragment browserFragment = BrowserFragment.newInstance(
                    intent.getStringExtra(EXTRA_URL),
                    title,
                    intent.getBooleanExtra(EXTRA_TITLE_BAR, true),
                    intent.getBooleanExtra(EXTRA_APP_LOGO, false),
                    intent.getBooleanExtra(EXTRA_STATUS_BAR, true),
                    intent.getBooleanExtra(EXTRA_CONTROLS, false),
                    intent.getBooleanExtra(EXTRA_ALLOW_OPEN_EXTERNAL, false),
                    true,
                    intent.getParcelableExtra(EXTRA_WEB_FRAGMENT_CONTEXT)
            );
            // Lets the fragment call onBackRequested, which closes this activity.
            browserFragment.setBackListener(this);
            fragmentManager.beginTransaction()
                           .replace(AppResources.ViewIds.container_web_fragment, browserFragment)
                           .commit();
        }
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // The toolbar field comes from the base class and may end up null. Later uses check for
        // that.
        toolbar = (Toolbar) ViewUtils.findById(this, AppResources.ViewIds.toolbar_inapp_browser_top);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            Drawable upArrow = ContextCompat.getDrawable(this, AppResources.DrawableIds.btn_home_as_up_back);
            if (upArrow != null)
            {
                // SRC_ATOP keeps the arrow's shape and alpha but paints it in the icon color.
                upArrow.setColorFilter(ContextCompat.getColor(this, AppResources.ColorIds.app_actionbar_icon_color),
                        PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
        if (toolbar != null)
        {
            int tintColor =
                    ContextCompat.getColor(this, AppResources.ColorIds.app_actionbar_background_color);
            tintColor =
                    ColorUtils2.withOpacity(tintColor,
                            1.0F);
            toolbar.setBackgroundColor(tintColor);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackRequested()
    {
        // Finishing removes the whole browser screen rather than stepping back inside the
        // fragment.
        finish();
    }

    /**
     * Visually show or hide the logo in the toolbar.
     *
     * @param visible To set it visible or not, if no toolbar is set or no logo is
     *                set, then this will have no effect.
     */
    @Override
    public void setToolbarState(final boolean visible, final boolean animate)
    {
        // The animate flag has no effect here. Visibility only toggles between VISIBLE and GONE,
        // so a hidden logo frees its space.
        if (toolbar == null)
        {
            return;
        }
        final View logo = toolbar.findViewById(AppResources.ViewIds.img_actionbar_logo);
        if (logo != null)
        {
            logo.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public Toolbar getToolbar()
    {
        return toolbar;
    }

    @Override
    public void clearActionBar()
    {
        // Paired with refreshToolbar, which shows the bar again.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }
    }

    @Override
    public void refreshToolbar()
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.show();
        }
    }

    @Override
    public void hideActionBar()
    {
        Window window = getWindow();
        if (window == null)
        {
            return;
        }

        final View decorView = window.getDecorView();
        // Posted instead of applied at once, so the flag is set on the next main-loop pass.
        handler.post(() -> hideSystemUiNow(decorView));

        // The new visibility value is ignored. Every change schedules another hide after 2000 ms,
        // so a revealed status bar hides itself again. These pending posts pile up until
        // showActionBar clears them.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> scheduleHideSystemUi(decorView,
                visibility));
    }

    @Override
    public void setBackButtonVisible(boolean visible)
    {
        // ignored
    }

    @Override
    public void applyActionBarSettings(Bookmark bookmark)
    {
        // ignored
    }

    @Override
    public void setProgressVisible(boolean visible)
    {
        // ignored
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so any other flags on the decor view are
     * cleared as well.
     */
    private static void hideSystemUiNow(final View decorView)
    {
        final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Same effect as hideSystemUiNow; this one is used for the delayed re-hide.
     */
    private static void hideSystemUi(final View decorView)
    {
        final int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void scheduleHideSystemUi(final View decorView, final int flag)
    {
        // Delay is 2000 ms. The flag argument is not used.
        handler.postDelayed(() -> hideSystemUi(decorView), 2000);
    }

    @Override
    public void showActionBar()
    {
        Window window = getWindow();
        if (window == null)
        {
            return;
        }

        final View decorView = window.getDecorView();
        // The listener must be removed first, or clearing the flags below would trigger it and
        // queue a new hide.
        decorView.setOnSystemUiVisibilityChangeListener(null);
        // Passing null removes all pending callbacks and messages on this handler, both the
        // immediate and the delayed hides.
        handler.removeCallbacksAndMessages(null);
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag, fullscreen included.
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void setSubtitle(final String subtitle)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // The title is shown only for a non-empty subtitle; null or "" hides it.
            actionBar.setDisplayShowTitleEnabled(!TextUtils.isEmpty(subtitle));
            actionBar.setDisplayShowHomeEnabled(true);
        }
        super.setSubtitle(subtitle);
    }

    @Override
    public void openSection(final List<String> pages, String section, Bundle pageOffset,
                            final TransitionType transitionType)
    {
        // The same transitionType builds the intent and drives the start animation.
        final Intent intent =
                PurplePresenterActivity.createIntent(this, pages, section, pageOffset, transitionType);
        ActivityUtils.startActivityWithTransition(this, intent, transitionType);
    }

    @Override
    public void showPageWithOptions(String url,
                                    boolean allowOpenExternal,
                                    boolean titleBar,
                                    boolean appLogo,
                                    boolean statusBar,
                                    boolean controls,
                                    NavigationOptions options)
    {
        // Null or empty URLs are ignored silently.
        if (!TextUtils.isEmpty(url))
        {
            // Opens another browser activity on top of this one, with no title extra.
            Intent intent =
                    createIntent(this, url, null, titleBar, appLogo, statusBar, controls, allowOpenExternal,
                            options);
            startActivity(intent);
        }
    }

    @Override
    public void setContentFragment(Fragment fragment)
    {
        // ignored
    }
}
