// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not a
// Maven artifact. No RenderScript runtime is rebuilt: allocations hold pixels in Java arrays and the
// blur is computed in Java.
package android.support.v8.renderscript;

/**
 * The kind of one cell of an allocation. Only four unsigned bytes per cell (a pixel) is made.
 */
public class Element {

    private static final Element U8_4 = new Element();

    private Element() {
    }

    /** Four unsigned bytes: one ARGB pixel. */
    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
