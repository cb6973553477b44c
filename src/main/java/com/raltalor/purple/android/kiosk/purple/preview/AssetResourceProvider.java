package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Context;
import android.content.res.AssetManager;

import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The storytelling engine's content from a folder of the app's assets (the preview's download page in
 * {@code purple_kiosk_cloud}). Streams come straight from the assets; a caller that needs a file (web views, media,
 * style sheets) gets a copy in the cache folder.
 */
public class AssetResourceProvider implements FileStore {

    private final Context context;

    private final String folder;

    public AssetResourceProvider(final Context context, final String folder) {
        this.context = context.getApplicationContext();
        this.folder = folder;
    }

    @Override
    public boolean exists(final String path) {
        try (InputStream in = openStream(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public InputStream openStream(final String path) throws IOException {
        return context.getAssets().open(assetPath(path), AssetManager.ACCESS_STREAMING);
    }

    @Override
    public File getCacheFolder() throws IOException {
        final File dir = new File(context.getCacheDir(), folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Could not create cache folder " + dir);
        }
        return dir;
    }

    @Override
    public String getAbsolutePath(final String path) throws FileNotFoundException {
        try {
            final File copy = new File(getCacheFolder(), strip(path));
            if (!copy.exists()) {
                try (InputStream in = openStream(path)) {
                    FileUtils.copyInputStreamToFile(in, copy);
                }
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            throw new FileNotFoundException(assetPath(path) + ": " + e.getMessage());
        }
    }

    private String assetPath(final String path) {
        return folder + "/" + strip(path);
    }

    private static String strip(final String path) {
        String stripped = UrlUtils.stripScheme(path);
        while (stripped.startsWith("/")) {
            stripped = stripped.substring(1);
        }
        return stripped;
    }
}
