package android.support.v8.renderscript;

import android.graphics.Bitmap;

/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript, shipped with the Android
 * build tools, not served by any registry). It hands every call to the platform RenderScript (android.renderscript),
 * which the support library wraps on API 19 and later.
 */
public class Allocation {

    final android.renderscript.Allocation platform;

    private Allocation(final android.renderscript.Allocation platform) {
        this.platform = platform;
    }

    public static Allocation createFromBitmap(final RenderScript rs, final Bitmap bitmap) {
        try {
            return new Allocation(android.renderscript.Allocation.createFromBitmap(rs.platform, bitmap));
        } catch (android.renderscript.RSRuntimeException e) {
            throw new RSRuntimeException(e.getMessage());
        }
    }

    public void copyTo(final Bitmap bitmap) {
        platform.copyTo(bitmap);
    }

    public void destroy() {
        platform.destroy();
    }
}
