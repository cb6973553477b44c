package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Stand-in for the support library's customtabs {@code CustomTabsIntent} (com.android.support:customtabs is not
 * served by the registry), with the members the app calls. Like the real class it builds an ACTION_VIEW intent
 * carrying the Custom Tabs extras (session, toolbar colour, title visibility) and starts it for the url: a browser
 * that supports Custom Tabs shows it as a tab, any other browser just opens the url.
 */
public final class CustomTabsIntent {

    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public static final String EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    public static final String EXTRA_TITLE_VISIBILITY_STATE = "android.support.customtabs.extra.TITLE_VISIBILITY";

    public static final int NO_TITLE = 0;

    public static final int SHOW_PAGE_TITLE = 1;

    /** The intent that {@link #launchUrl(Context, Uri)} starts. */
    public final Intent intent;

    public final Bundle startAnimationBundle;

    CustomTabsIntent(Intent intent, Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }

    /** Opens the url with the intent. */
    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        ContextCompat.startActivity(context, intent, startAnimationBundle);
    }

    public static final class Builder {

        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder() {
            Bundle extras = new Bundle();
            extras.putBinder(EXTRA_SESSION, null);
            intent.putExtras(extras);
        }

        public Builder setToolbarColor(int color) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            intent.putExtra(EXTRA_TITLE_VISIBILITY_STATE, showTitle ? SHOW_PAGE_TITLE : NO_TITLE);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent, null);
        }
    }
}
