package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.content.Context;
import android.util.SparseArray;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for loading raw JavaScript files from resources.
 */
public class JavascriptLoader {

    private static final Logger logger = LoggerFactory.getLogger(JavascriptLoader.class);

    private static final Charset charset = Charset.forName("UTF-8");

    private final Context context;

    /**
     * Cache keyed by raw resource id. Entries are never removed.
     */
    private final SparseArray<String> scriptCache;

    /**
     * Constructs a new instance of this class.
     *
     * @param context a {@link Context} used for loading the javascript files
     */
    public JavascriptLoader(Context context) {
        this.context = context;
        this.scriptCache = new SparseArray<>(5);
    }

    /**
     * Loads a javascript with the given id as a string.
     *
     * @param scriptId the id of the javascript file to be loaded
     * @return a {@link String} representing the given javascript, if the file cannot be loaded the result will be
     *         empty
     */
    public String getScript(final int scriptId) {
        int index = scriptId;
        String script = scriptCache.get(index);
        if (script != null) {
            return script;
        }
        // An empty result from a failed load is cached as well, so later calls return it without
        // another attempt.
        script = loadScript(scriptId);
        scriptCache.put(scriptId, script);
        return script;
    }

    private String loadScript(final int scriptId) {
        String script = "";
        // Reads the whole resource as UTF-8. try-with-resources closes the stream even when
        // reading fails.
        try (InputStream is = context.getResources().openRawResource(scriptId)) {
            script = IOUtils.toString(is, charset);
        } catch (IOException exception) {
            logger.warn("Error loading javascript with id {}: {}", context.getResources().getResourceName(scriptId),
                    exception);
        }
        return script;
    }
}
