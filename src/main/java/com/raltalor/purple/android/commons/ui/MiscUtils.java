/*
 * Static helpers for UI code: device class and dp-to-pixel conversion from the current Resources,
 * byte-size and HTML text formatting, Bundle decoding and comparison, PNG encoding, StrictMode
 * setup and density-specific file lookup. The only methods that work together are
 * findDensityVariant, which builds each candidate name with buildDensityFileName, and
 * buildDensityFileName, which picks its suffix with densitySuffix. The helpers share no state
 * except the logger.
 */
package com.raltalor.purple.android.commons.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.StrictMode;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;

import com.google.common.base.Predicate;
import com.google.common.primitives.Ints;
import com.raltalor.purple.android.content.manager.AppResources.BoolResources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(18)
public final class MiscUtils {

    private static final Logger LOG = LoggerFactory.getLogger(MiscUtils.class);

    private static final Pattern DENSITY_SUFFIX_PATTERN = Pattern.compile("@\\dx");

    /**
     * Descending densityDpi values tried by findDensityVariant. Because of this order, the first
     * file found is the one with the highest density that does not exceed the device's.
     */
    private static final int[] DENSITY_BUCKETS = new int[] {640, 480, 320, 240, 160};

    private MiscUtils() {}

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp is the smaller screen dimension, so the answer does not change
        // with orientation. The 533 dp cut-off is inclusive.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 533;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static String formatByteSize(long byteSize) {
        // Units are powers of 1024. For example, 1536 gives "1.50 KB" and 1023 gives "1023 B". The
        // default locale decides the decimal separator.
        if (byteSize >= 1024 * 1024 * 1024) {
            float size = (float)byteSize / (1024 * 1024 * 1024);
            return String.format(Locale.getDefault(), "%.2f GB", size);
        } else if (byteSize >= 1024 * 1024) {
            float size = (float)byteSize / (1024 * 1024);
            return String.format(Locale.getDefault(), "%.2f MB", size);
        } else if (byteSize >= 1024) {
            float size = (float)byteSize / 1024;
            return String.format(Locale.getDefault(), "%.2f KB", size);
        } else {
            return String.format(Locale.getDefault(), "%d B", byteSize);
        }
    }

    public static CharSequence fromHtmlSafe(String source) {
        // If parsing throws, the error is logged and the unparsed source is returned, so any
        // markup stays visible as text.
        try {
            //noinspection deprecation
            return Html.fromHtml(source);
        } catch (Exception e) {
            LOG.warn("Error during fromHtml for text: {}", source, e);
            return source;
        }
    }

    /**
     * Undoes a Base64 and gzip encoding of a Parcel: it decodes, gunzips into memory, unmarshals
     * the bytes into a Parcel, rewinds it and reads one Bundle with this class's loader. It
     * returns null after an IOException, such as for data that is not gzip. Other runtime
     * exceptions are not caught here.
     */
    public static Bundle deserializeBundle(String serializedBundle) {
        Bundle bundle = null;
        Parcel parcel = Parcel.obtain();
        try {
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (GZIPInputStream input = new GZIPInputStream(
                    new ByteArrayInputStream(Base64.decode(serializedBundle, Base64.DEFAULT)))) {
                org.apache.commons.io.IOUtils.copy(input, output);
            }
            byte[] bytes = output.toByteArray();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            bundle = parcel.readBundle(MiscUtils.class.getClassLoader());
        } catch (IOException e) {
            LOG.warn("Could not deserialize bundle: {}", e.getMessage(), e);
        } finally {
            // The parcel comes from a shared pool, so it is recycled on success and on failure.
            parcel.recycle();
        }
        return bundle;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            // A null bitmap gives a one-byte array holding zero, not an empty array.
            return new byte[] {0};
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
        return stream.toByteArray();
    }

    /**
     * Finds a sibling of the file with a density suffix (e.g. @2x) that fits the display density of the
     * device. Falls back to the given file if no such variant exists.
     *
     * @param context the app context
     * @param file the original file
     * @return the file to use on the given device
     */
    public static File findDensityVariant(Context context, File file) {
        if (file == null) {
            return file;
        }
        final int density = context.getResources().getDisplayMetrics().densityDpi;

        String filename = FilenameUtils.getName(file.toString());

        File path = file.getParentFile();
        // Keeps only the buckets at or below the device density, in descending order. For example,
        // at 420 dpi it tries 320, 240 and 160, which map to @2x, @2x and @1x, so the @2x name is
        // checked twice. A device below 160 dpi gets no candidates and receives the original file.
        Iterator<Integer> tryDensities = com.google.common.collect.Collections2
                .filter(Ints.asList(DENSITY_BUCKETS), new Predicate<Integer>() {
                    @Override
                    public boolean apply(Integer input) {
                        return input != null && input <= density;
                    }
                }).iterator();
        while (tryDensities.hasNext()) {
            int tryDensity = tryDensities.next();
            File tryPath = new File(path, buildDensityFileName(filename, tryDensity));
            if (tryPath.exists()) {
                return tryPath;
            }
        }
        return file;
    }

    public static String buildDensityFileName(String filename, int density) {
        String base = FilenameUtils.getBaseName(filename);
        String ext = FilenameUtils.getExtension(filename);
        int len = base.length();

        // Strip out any existing number suffix at the end (e.g., @2x) from the base filename
        int searchBegin = 0;
        if (len >= 3) {
            searchBegin = len - 3;
            String searchRegion = base.substring(searchBegin);
            Matcher m = DENSITY_SUFFIX_PATTERN.matcher(searchRegion);
            if (m.matches()) {
                base = base.substring(0, searchBegin);
            }
        }

        String suffix = densitySuffix(density);

        return String.format("%s%s.%s", base, suffix, ext);
    }

    // Maps a display density to the matching file name suffix.
    private static String densitySuffix(int density) {
        // These thresholds do not line up with DENSITY_BUCKETS: both 320 and 240 give @2x, and 160
        // or anything lower gives @1x.
        if (density >= 640) {
            return "@4x";
        } else if (density >= 480) {
            return "@3x";
        } else if (density >= 240) {
            return "@2x";
        } else {
            return "@1x";
        }
    }

    /**
     * Rounds up, so any positive fraction becomes a whole pixel. For example, 1 dp at a density
     * scale of 0.75 gives 1 px, not 0.
     */
    public static int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }

    /**
     * Enables {@link StrictMode} from the Android framework for debugging purposes.
     *
     * @param context the app context
     */
    public static void enableStrictMode(Context context) {
        if (context.getResources().getBoolean(BoolResources.debug_build)) {
            // Each builder starts from the current policy, so flags set earlier are kept and these
            // are added to them.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(StrictMode.getThreadPolicy())
                    .detectAll()
                    .penaltyLog()
                    .penaltyDeathOnNetwork()
                    .penaltyFlashScreen()
                    .build());

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy())
                    .detectAll()
                    .penaltyLog();
            if (Build.VERSION.SDK_INT >= 23) {
                builder.penaltyDeathOnCleartextNetwork();
            }
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * Only the newline character is replaced, so in a CRLF pair the carriage return remains in
     * front of each <br/>.
     */
    public static String newlinesToBr(String in) {
        return com.google.common.base.CharMatcher.is('\n').replaceFrom(in, "<br/>");
    }

    /**
     * Checks if two {@link Bundle}s contain the same elements.
     *
     * @param leftBundle first bundle to test
     * @param rightBundle second bundle to test
     *
     * @return {@code true} if both bundles contain the same elements, {@code false} otherwise
     */
    public static boolean bundlesEqual(Bundle leftBundle, Bundle rightBundle) {
        if (leftBundle == rightBundle) {
            return true;
        }
        if (leftBundle == null || rightBundle == null) {
            return false;
        }
        // Equal sizes, together with every left key being found on the right (checked in the
        // loop), mean the key sets match. That is why only the left keys are iterated.
        if (leftBundle.size() != rightBundle.size()) {
            return false;
        }

        Set<String> setLeft = leftBundle.keySet();
        Set<String> setRight = rightBundle.keySet();
        for (String key : setLeft) {
            Object left = leftBundle.get(key);
            Object right = rightBundle.get(key);

            // Nested bundles are compared recursively. Other values use the left value's equals,
            // so arrays and types without their own equals match only when they are the same
            // object.
            if (left instanceof Bundle && right instanceof Bundle) {
                if (!bundlesEqual((Bundle) left, (Bundle) right)) {
                    return false;
                }
            } else if (left == null) {
                if (right != null || !setRight.contains(key)) {
                    return false;
                }
            } else if (!left.equals(right)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Halves the given value; for the second half the result is shifted by 50.
     *
     * @param size  the value to scale
     * @param first true for the first half, false for the second half
     *
     * @return the scaled value
     */
    public static int getHalfSize(int size, boolean first) {
        // Integer division rounds down: 7 gives 3 for the first half and 53 for the second. size *
        // 50 overflows int when size is above Integer.MAX_VALUE / 50.
        int newSize = size * 50 / 100;
        if (first) {
            return newSize;
        } else {
            return newSize + 50;
        }
    }

}
