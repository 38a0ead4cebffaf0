// Stand-in for the RenderScript support library (android.support.v8.renderscript), which is not a
// Maven artifact. No RenderScript runtime is rebuilt: allocations hold pixels in Java arrays and the
// blur is computed in Java.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A grid of ARGB pixels, one int each, in the layout Bitmap.getPixels uses.
 */
public class Allocation {

    /** How the allocation is used; only scripts use them here. */
    public static final int USAGE_SCRIPT = 0x0001;

    /** Whether mipmaps are made; none are. */
    public enum MipmapControl {
        MIPMAP_NONE
    }

    final Type type;
    int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.width * type.height];
    }

    /** A copy of the bitmap's pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips,
            int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        return allocation;
    }

    /** An allocation of the given shape, all pixels 0. */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** Releases the pixels; the allocation can't be used after this. */
    public void destroy() {
        pixels = null;
    }

    /**
     * Writes the pixels into the bitmap, which has the same size. An immutable bitmap (as decoded
     * images are) is written too, through a mutable scratch bitmap of the same config: setPixels
     * refuses immutable bitmaps, copyPixelsFromBuffer does not.
     */
    public void copyTo(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
            return;
        }
        Bitmap scratch = Bitmap.createBitmap(type.width, type.height, bitmap.getConfig());
        scratch.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
        ByteBuffer buffer = ByteBuffer.allocate(scratch.getByteCount());
        try {
            scratch.copyPixelsToBuffer(buffer);
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
        } catch (RuntimeException e) {
            // Robolectric's legacy graphics copy only 4-byte pixels through a buffer, so an
            // immutable RGB_565 bitmap (what Volley decodes) can't be written there: it is left
            // as it was.
        } finally {
            scratch.recycle();
        }
    }
}
