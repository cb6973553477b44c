/*
 * Dispatches action URLs. Each URI string is rewritten by locale removal, scheme normalization and
 * resolution. It is then either sent to another app as a VIEW intent or offered to the registered
 * handlers. A URI with a non-empty scheme suffix leaves the app and never reaches the handlers;
 * otherwise handlers are tried until one returns true. The LinkedHashSet keeps insertion order and
 * ignores duplicate adds, so re-adding a handler does not move it ahead of newer ones.
 */
package com.raltalor.purple.android.app.purple;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raltalor.purple.android.app.ActionUrl;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.ui.UriUtils;
import com.raltalor.purple.android.commons.uri.PkappSchemeNormalizer;
import com.raltalor.purple.android.commons.uri.UriResolver;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles {@link android.net.Uri} by delegating to the concrete {@link ActionUrlHandler}s.
 * <p/>
 * Handlers are treated LIFO.
 */
public class DefaultActionUrlManager implements ActionUrlManager {

    private static final Logger logger = LoggerFactory.getLogger(DefaultActionUrlManager.class);

    private final Context context;

    private final Set<ActionUrlHandler> handlers;

    public DefaultActionUrlManager(Context context) {
        this.context = context;
        handlers = new LinkedHashSet<>();
    }

    @Override
    public void addActionUrlHandler(ActionUrlHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void removeActionUrlHandler(ActionUrlHandler handler) {
        handlers.remove(handler);
    }

    @Override
    public boolean handleActionUrl(String uri, Map<String, String> parameters) {
        if (uri == null) {
            return false;
        }

        String appPackageName = context.getPackageName();
        // The chain runs synchronously on the calling thread, and blockingFirst returns its single
        // mapped value. An exception in any step is thrown from here.
        Uri resolvedUri =

                Observable.just(uri)
                        .map(it -> resolveUrl(appPackageName, it))
                        .map(PkappSchemeNormalizer::normalize)
                        .map(UriResolver::resolve)
                        .map(Uri::parse)
                        .blockingFirst();

		String scheme = UriUtils.getSchemeSuffix(resolvedUri);

		// Handle any URI that contains a non empty scheme suffix outside the app
		if (!TextUtils.isEmpty(scheme)) {

			Intent viewIntent = new Intent(Intent.ACTION_VIEW, resolvedUri);

			// Launch intent from non-activity context
			viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			try {
				context.startActivity(viewIntent);
				return true;
			} catch (ActivityNotFoundException e) {
				// A failed external launch returns false without consulting the in-app handlers.
				logger.debug("ActionUrl could not be handled externally: {}", resolvedUri.toString());
				return false;
			}
		}

        // Iterating a reversed copy puts the newest handler first. It also lets a handler add or
        // remove handlers while handling without disturbing this loop.
        List<ActionUrlHandler> actionUrlHandlers = new ArrayList<>(handlers);

        Collections.reverse(actionUrlHandlers);

        ActionUrl actionUrl = new ActionUrl(resolvedUri, parameters);

        for (ActionUrlHandler actionUrlHandler : actionUrlHandlers) {
            if (actionUrlHandler.handleActionUrl(actionUrl)) {
                return true;
            }
        }

        logger.warn("Action url {} was not handled", actionUrl);
        return false;
    }

    /**
     * Strips a locale suffix using the app's package name. It is declared to throw so that it fits
     * the Rx map lambda.
     */
    private static String resolveUrl(String app, String uri) throws Exception {
        String withoutLocale = UriUtils.removeLocaleSuffix(uri, app);
        return withoutLocale;
    }

}
