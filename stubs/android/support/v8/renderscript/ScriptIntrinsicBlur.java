package android.support.v8.renderscript;

/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript, shipped with the Android
 * build tools, not served by any registry). It hands every call to the platform RenderScript (android.renderscript),
 * which the support library wraps on API 19 and later.
 */
public class ScriptIntrinsicBlur {

    private final android.renderscript.ScriptIntrinsicBlur platform;

    private ScriptIntrinsicBlur(final android.renderscript.ScriptIntrinsicBlur platform) {
        this.platform = platform;
    }

    public static ScriptIntrinsicBlur create(final RenderScript rs, final Element element) {
        return new ScriptIntrinsicBlur(android.renderscript.ScriptIntrinsicBlur.create(rs.platform, element.platform));
    }

    public void setRadius(final float radius) {
        platform.setRadius(radius);
    }

    public void setInput(final Allocation input) {
        platform.setInput(input.platform);
    }

    public void forEach(final Allocation output) {
        platform.forEach(output.platform);
    }

    public void destroy() {
        platform.destroy();
    }
}
