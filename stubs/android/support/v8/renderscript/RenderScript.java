package android.support.v8.renderscript;

import android.content.Context;

/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript, shipped with the Android
 * build tools, not served by any registry). It hands every call to the platform RenderScript (android.renderscript),
 * which the support library wraps on API 19 and later.
 */
public class RenderScript {

    final android.renderscript.RenderScript platform;

    private RenderScript(final android.renderscript.RenderScript platform) {
        this.platform = platform;
    }

    public static RenderScript create(final Context context) {
        try {
            return new RenderScript(android.renderscript.RenderScript.create(context));
        } catch (android.renderscript.RSRuntimeException e) {
            throw new RSRuntimeException(e.getMessage());
        }
    }

    public void finish() {
        platform.finish();
    }

    public void destroy() {
        platform.destroy();
    }
}
