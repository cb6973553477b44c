package android.support.v8.renderscript;

/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript, shipped with the Android
 * build tools, not served by any registry). It hands every call to the platform RenderScript (android.renderscript),
 * which the support library wraps on API 19 and later.
 */
public class RSRuntimeException extends RuntimeException {

    public RSRuntimeException(final String message) {
        super(message);
    }
}
