// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not a
// Maven artifact. No RenderScript runtime is rebuilt: allocations hold pixels in Java arrays and the
// blur is computed in Java.
package android.support.v8.renderscript;

import android.content.Context;

/**
 * The context that allocations and scripts are made in. It holds nothing here.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Ends the context. No runtime or threads stand behind it here, so there is nothing to stop. */
    public void destroy() {
    }
}
