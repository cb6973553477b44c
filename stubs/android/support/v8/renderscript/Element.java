package android.support.v8.renderscript;

/*
 * Stand-in for the RenderScript support library (android.support.v8.renderscript, shipped with the Android
 * build tools, not served by any registry). It hands every call to the platform RenderScript (android.renderscript),
 * which the support library wraps on API 19 and later.
 */
public class Element {

    final android.renderscript.Element platform;

    private Element(final android.renderscript.Element platform) {
        this.platform = platform;
    }

    public static Element U8_4(final RenderScript rs) {
        return new Element(android.renderscript.Element.U8_4(rs.platform));
    }
}
