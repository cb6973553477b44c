/*
 * Turns an asset URL into a bitmap-backed drawable, using an in-memory bitmap cache keyed by URL
 * and requested size and, for HTTP URLs, a downloaded copy kept in the engine's file store.
 * loadBitmap first checks the memory cache, then refreshes the local copy of a remote asset, reads
 * the image bounds to pick a sample size, decodes, optionally rescales, and stores the result.
 * Every image is read through openStream, so remote assets are decoded only from their downloaded
 * file and never straight from the network. Failed reads or decodes yield a shared 1x1 placeholder
 * instead of an exception.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.cache.BitmapCache;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;
import com.raltalor.purple.storytellingengine.android.util.HashUtils;
import com.raltalor.purple.storytellingengine.android.util.NetworkUtils;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.widget.image.TiledBitmapDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.HttpUrl;

import okio.BufferedSink;
import okio.Okio;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ImageLoader {

    private static final Logger LOG = LoggerFactory.getLogger(ImageLoader.class);

    private final StorytellingEngine component;

    private final BitmapCache cache;

    /**
     * Returned whenever decoding yields no bitmap or reading fails; it is never put in the memory
     * cache, so a later call retries the load.
     */
    private final Bitmap placeholderBitmap;

    public ImageLoader(BitmapCache cache, StorytellingEngine component) {
        this.component = component;
        this.cache = cache;
        this.placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
    }

    /**
     * Passing 0 for both sizes skips sampling and rescaling, so the full-size image is decoded and
     * cached under a key ending in "_w0_h0".
     */
    public Drawable loadDrawable(String assetUrl) {
        return loadScaledDrawable(assetUrl, 0, 0);
    }

    /**
     * Throws IllegalArgumentException for a null URL; the bitmap is wrapped in a
     * TiledBitmapDrawable built with the engine context's resources.
     */
    public Drawable loadScaledDrawable(String assetUrl, int reqWidth, int reqHeight) {
        checkAssetUrl(assetUrl);
        Bitmap bitmap = loadBitmap(assetUrl, reqWidth, reqHeight);
        Resources resources = component.getEngineManager().getContext().getResources();
        return new TiledBitmapDrawable(resources, bitmap);
    }

    private void checkAssetUrl(String assetUrl) {
        if (assetUrl == null) {
            throw new IllegalArgumentException("assetUrl can not be null");
        }
    }

    /**
     * Memory-cache hits return at once without touching disk or network. Sampling and rescaling
     * happen only when both requested dimensions are nonzero; a single zero dimension decodes like
     * 0x0 but still gets its own cache key.
     */
    private Bitmap loadBitmap(String assetUrl, int reqWidth, int reqHeight) {
        Bitmap decodedBitmap = getCachedBitmap(cacheKey(assetUrl, reqWidth, reqHeight));
        if (decodedBitmap != null) {
            return decodedBitmap;
        }
        Context context = this.component.getEngineManager().getContext();
        // The local copy is refreshed first because openStream reads HTTP assets only from that
        // file.
        if (UrlUtils.isHttpUrl(assetUrl)) {
            cacheRemoteFile(assetUrl);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Tags the decoded bitmap with the display's density.
        options.inDensity = context.getResources().getDisplayMetrics().densityDpi;
        Rect bounds = null;
        if (reqHeight != 0 && reqWidth != 0) {
            // Reading bounds opens the asset a separate time, so the source is read twice when a
            // size is requested; if the bounds can't be read, sampling is skipped and the result
            // is always rescaled below.
            bounds = readBounds(assetUrl);
            if (bounds != null) {
                configureSampling(options, bounds, reqHeight, reqWidth);
            }
        }
        try (InputStream stream = openStream(assetUrl)) {
            decodedBitmap = BitmapFactory.decodeStream(stream, null, options);
            if (decodedBitmap == null) {
                return placeholderBitmap;
            }
            if (reqHeight != 0 && reqWidth != 0) {
                // Rescales unless the source already matched the request exactly, capping each
                // side at the decoded size so nothing is enlarged; for a 200x200 request a 500x400
                // decode becomes 200x200, while a 150x400 decode becomes 150x200.
                if (bounds == null || (reqHeight != bounds.height() || reqWidth != bounds.width())) {
                    decodedBitmap = Bitmap.createScaledBitmap(decodedBitmap, Math.min(reqWidth, decodedBitmap.getWidth()), Math.min(reqHeight, decodedBitmap.getHeight()), true);
                }
            }
            // putBitmap skips keys that are already present, so the first bitmap stored under a
            // key stays.
            putBitmap(cacheKey(assetUrl, reqWidth, reqHeight), decodedBitmap);
            return decodedBitmap;
        } catch (IOException ioException) {
            LOG.error(ioException.getMessage(), ioException.toString());

        }
        return placeholderBitmap;
    }

    /**
     * Keeps the local copy current: a missing copy is downloaded, and an existing one is checked
     * with a HEAD request and downloaded again only when the server's Last-Modified is newer than
     * the file's timestamp. When offline or when the cache folder can't be obtained it does
     * nothing, and any existing copy is used as is.
     */
    private void cacheRemoteFile(String assetUrl) {
        FileStore cache = getDiskCache();
        File cacheFolder;
        try {
            cacheFolder = cache.getCacheFolder();
        } catch (IOException e) {
            LOG.warn("Could not cache remote file: {}", e);
            return;
        }
        String cacheFileName = cacheFileName(assetUrl);
        File cacheFile = new File(cacheFolder, cacheFileName);
        if (!NetworkUtils.isOnline(component.getEngineManager().getContext())) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        boolean needUpdate = false;

        if (!cacheFile.exists()) {
            needUpdate = true;
        } else {
            // FORCE_NETWORK asks for a fresh response from the server rather than a cached one, so
            // the timestamp is current.
            Request request = new Request.Builder().head().cacheControl(CacheControl.FORCE_NETWORK).url(assetUrl).build();
            try {
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String modified = response.header("Last-Modified");
                    // With no Last-Modified header, an unsuccessful HEAD or an I/O error, the
                    // existing copy is kept.
                    if (!TextUtils.isEmpty(modified)) {
                        SimpleDateFormat format = new SimpleDateFormat(
                                "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
                        Date parsed = format.parse(modified);
                        long remoteDate = parsed.getTime();
                        if (cacheFile.lastModified() < remoteDate) {
                            needUpdate = true;
                        }
                    }
                }
            } catch (IOException e) {
                LOG.warn("Error during HEAD request: {}", e);
            } catch (ParseException e) {
                // A date that can't be parsed counts as stale rather than as current.
                LOG.warn("Could not parse remote modification date, force update");
                needUpdate = true;
            }

        }

        if (needUpdate) {
            Request request = new Request.Builder().get().url(assetUrl).build();
            try {
                Response tileResponse = client.newCall(request).execute();
                // An unsuccessful GET leaves any existing file untouched.
                if (tileResponse.isSuccessful()) {
                    try (BufferedSink sink = Okio.buffer(Okio.sink(cacheFile))) {
                        sink.writeAll(tileResponse.body().source());
                    }
                }
            } catch (IOException e) {
                LOG.warn("Error during download request: {}", e.getMessage(), e);
                // Drops the file after any failed download, including an older complete copy, so a
                // later openStream finds nothing and the loader falls back to the placeholder.
                boolean deleted = cacheFile.delete();
                if (!deleted) {
                    LOG.warn("Could not delete cached remote file: {}", cacheFile);
                }
            }

        }
    }

    /**
     * Parsing through HttpUrl first puts the URL in canonical form, so differently written forms
     * of one URL hash to the same file name.
     */
    private String cacheFileName(String assetUrl) {
        return String.format("image_%s", HashUtils.md5Hex(HttpUrl.parse(assetUrl).toString()));
    }

    /**
     * With inJustDecodeBounds only the image header is parsed and no pixels are allocated; the
     * Rect takes the reported width and height.
     */
    private Rect readBounds(String assetUrl) {
        if (assetUrl == null) {
            LOG.debug("contentUri == null");
            return null;
        }
        Rect bounds = null;
        try (InputStream stream = openStream(assetUrl)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, o);
            bounds = new Rect(0, 0, o.outWidth, o.outHeight);
        } catch (IOException ioException) {
            LOG.error(ioException.getMessage(), ioException.toString());
        }
        return bounds;
    }

    /**
     * A missing downloaded file throws FileNotFoundException, an IOException that callers turn
     * into the placeholder or null bounds.
     */
    private InputStream openStream(String assetUrl) throws IOException {
        if (UrlUtils.isHttpUrl(assetUrl)) {
            String cacheFileName = cacheFileName(assetUrl);
            File f = new File(getDiskCache().getCacheFolder(), cacheFileName);
            return new BufferedInputStream(new FileInputStream(f));
        } else {
            return getDiskCache().openStream(assetUrl);
        }
    }

    /**
     * Configures the decode options for subsampling, based on the bounds of the image.
     */
    private void configureSampling(BitmapFactory.Options options, Rect bounds, int reqHeight, int reqWidth) {
        options.inSampleSize = calculateSampleSize(bounds, reqWidth, reqHeight);
        options.inPreferQualityOverSpeed = false;
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888 and carries no alpha, so
        // sampled images lose transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = true;
    }

    /**
     * Includes the requested size so each size of one asset is cached separately, e.g. "a.png" at
     * 200x100 becomes "a.png_w200_h100".
     */
    private String cacheKey(String assetUri, int reqWidth, int reqHeight) {
        return assetUri.concat(String.format("_w%s_h%s", reqWidth, reqHeight));
    }

    /**
     * Halves the image dimensions until one falls below the requested size,
     * raising the sample size by one per step.
     */
    private int calculateSampleSize(Rect bounds, int reqWidth, int reqHeight) {
        int actualHeight = bounds.height();
        int actualWidth = bounds.width();

        // Example: bounds 1000x800 with a 200x200 request; heights 400 and 200 and widths 500 and
        // 250 stay at or above the request, raising the size to 3, then a height of 100 falls
        // below and the loop returns 3. An image already within the request returns 1.
        int inSampleSize = 1;
        if (actualHeight > reqHeight || actualWidth > reqWidth) {
            while (true) {
                actualHeight /= 2;
                if (actualHeight < reqHeight) {
                    break;
                }
                actualWidth /= 2;
                if (actualWidth < reqWidth) {
                    break;
                }
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    private void putBitmap(String key, Bitmap bitmap) {
        // The lookup before put means an existing entry is never replaced.
        if (key != null && getCachedBitmap(key) == null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    private Bitmap getCachedBitmap(String key) {
        return (Bitmap) cache.get(key);
    }

    private FileStore getDiskCache() {
        return component.getConfig().getContentProvider();
    }
}
