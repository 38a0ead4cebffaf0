// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not a
// Maven artifact. No RenderScript runtime is rebuilt: allocations hold pixels in Java arrays and the
// blur is computed in Java.
package android.support.v8.renderscript;

/**
 * The shape of an allocation: a width by height grid of pixels.
 */
public class Type {

    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
