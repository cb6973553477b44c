package com.raltalor.purple.storytellingengine.android.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import java.util.HashMap;

/**
 * This class provides utility methods to access {@link Bitmap}.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Check if a Bitmap is transparent
     *
     * @param candidate input Bitmap
     * @return true iff the candidate is null, recycled, hasAlpha() == false, or
     * all pixels in the bitmap are fully transparent
     */
    public static boolean isTransparent(final Bitmap candidate, final Rect candidateBounds) {
        final boolean isTransparent;
        if (candidate == null || candidate.isRecycled()) {
            isTransparent = true;
        } else if (candidate.hasAlpha()) {
            // Only the pixels inside candidateBounds are read, with the bounds' width as the
            // stride. The bounds must lie within the bitmap, or getPixels throws.
            int w = candidateBounds.width();
            int h = candidateBounds.height();
            int area = w * h;
            // An empty or inverted rectangle counts as not transparent, so no zero-length array is
            // allocated.
            if (area <= 0) {
                isTransparent = false;
            } else {
                // This holds w*h ints at once. For example, 100x50 bounds copy 5000 pixels.
                int[] pixels = new int[area];
                candidate.getPixels(pixels, 0, w, candidateBounds.left, candidateBounds.top, w, h);
                boolean transparent = true;
                for (int color : pixels) {
                    // The top byte of an ARGB int is alpha, and the unsigned shift keeps it in
                    // 0..255. For example, 0x80FF0000 gives 128.
                    int alpha = color >>> 24;
                    if (alpha != 0) {
                        transparent = false;
                        break;
                    }
                }
                isTransparent = transparent;
            }
        } else {
            isTransparent = false;
        }
        return isTransparent;
    }

    /**
     * Get a frame of a video as {@link Bitmap} for the specific type of frame and optionally scale
     * it to an appropriate size.
     *
     * @param video    the video is either a http(s) URL or a file URL
     * @param type     type of the frame to get
     * @param timeInUs time to fetch the frame in microseconds
     * @return A bitmap containing a video frame that is scaled to an appropriate size for the
     * specified <code>type</code> or <code>null</code> if no bitmap could be retrieved from
     * <code>video</code>.
     */
    public static Bitmap getVideoFrame(String video, int type, long timeInUs) {
        // Only strings starting with "http" or "file" set a data source; any other string sets
        // none.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap image;
        try {
            if (video.startsWith("http")) {
                retriever.setDataSource(video, new HashMap<String, String>());
            } else {
                if (video.startsWith("file")) {
                    retriever.setDataSource(video.replaceFirst("file://", ""));
                }
            }
            image = retriever.getFrameAtTime(timeInUs);
        } catch (RuntimeException ignored) {
            image = null;
        } finally {
            // release() is attempted even after a failure. Its own exceptions are swallowed so
            // they cannot replace the result.
            try {
                retriever.release();
            } catch (RuntimeException | java.io.IOException ignored) {
            }
        }
        if (image == null) {
            return null;
        }
        // Type 1 caps the longer side at 512 and keeps the aspect ratio, so 1920x1080 becomes
        // 512x288. Type 3 crops to a centred 96x96 thumbnail and recycles the frame. Any other
        // type returns the frame unscaled.
        if (type == 1) {
            int width = image.getWidth();
            int height = image.getHeight();
            int wh = Math.max(width, height);
            if (wh > 512) {
                float ratio = 512f / wh;
                int targetWidth = Math.round(width * ratio);
                int targetHeight = Math.round(height * ratio);
                image = Bitmap.createScaledBitmap(image, targetWidth, targetHeight, true);
            }
        } else if (type == 3) {
            image = ThumbnailUtils.extractThumbnail(image, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }

        return image;
    }
}
