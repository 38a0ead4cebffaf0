// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not a
// Maven artifact. No RenderScript runtime is rebuilt: allocations hold pixels in Java arrays and the
// blur is computed in Java.
package android.support.v8.renderscript;

/**
 * A Gaussian blur of an allocation's pixels. The blur runs in two passes (rows, then columns),
 * on alpha-premultiplied values so transparent pixels don't bleed colour, and clamps at the
 * edges.
 */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** The blur radius in pixels, more than 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Lets go of the input; the script can't be used after this. */
    public void destroy() {
        input = null;
    }

    /** Blurs the input into the output, which has the same shape. */
    public void forEach(Allocation output) {
        int width = input.type.width;
        int height = input.type.height;
        float[] kernel = kernel(radius);

        // Premultiplied channels, four floats per pixel: a, r, g, b.
        float[] source = new float[width * height * 4];
        for (int i = 0; i < width * height; i++) {
            int p = input.pixels[i];
            float a = (p >>> 24) / 255f;
            source[i * 4] = a;
            source[i * 4 + 1] = ((p >> 16) & 0xff) * a;
            source[i * 4 + 2] = ((p >> 8) & 0xff) * a;
            source[i * 4 + 3] = (p & 0xff) * a;
        }

        float[] rows = new float[source.length];
        pass(source, rows, width, height, kernel, 1, width);
        float[] blurred = new float[source.length];
        pass(rows, blurred, height, width, kernel, width, 1);

        for (int i = 0; i < width * height; i++) {
            float a = blurred[i * 4];
            int alpha = clamp(Math.round(a * 255f));
            int r = 0;
            int g = 0;
            int b = 0;
            if (a > 0f) {
                r = clamp(Math.round(blurred[i * 4 + 1] / a));
                g = clamp(Math.round(blurred[i * 4 + 2] / a));
                b = clamp(Math.round(blurred[i * 4 + 3] / a));
            }
            output.pixels[i] = (alpha << 24) | (r << 16) | (g << 8) | b;
        }
    }

    /**
     * Blurs along one direction. Each of the lineCount lines has lineLength pixels; step is the
     * distance in pixels between neighbours on a line and lineStep between the starts of lines.
     */
    private static void pass(float[] from, float[] to, int lineLength, int lineCount, float[] kernel,
            int step, int lineStep) {
        int half = kernel.length / 2;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            for (int x = 0; x < lineLength; x++) {
                float a = 0f;
                float r = 0f;
                float g = 0f;
                float b = 0f;
                for (int k = -half; k <= half; k++) {
                    int at = Math.min(lineLength - 1, Math.max(0, x + k));
                    int index = (start + at * step) * 4;
                    float w = kernel[k + half];
                    a += from[index] * w;
                    r += from[index + 1] * w;
                    g += from[index + 2] * w;
                    b += from[index + 3] * w;
                }
                int index = (start + x * step) * 4;
                to[index] = a;
                to[index + 1] = r;
                to[index + 2] = g;
                to[index + 3] = b;
            }
        }
    }

    /** Gaussian weights reaching out to the radius (sigma = radius / 2.5), summing to 1. */
    private static float[] kernel(float radius) {
        int half = (int) Math.ceil(radius);
        double sigma = Math.max(radius / 2.5, 0.5);
        float[] kernel = new float[half * 2 + 1];
        float sum = 0f;
        for (int i = -half; i <= half; i++) {
            float w = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            kernel[i + half] = w;
            sum += w;
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }
}
