package com.gartefen.api;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory cache of an ImageLoader: the most recently used bitmaps, up to an eighth of the
 * memory the app may use.
 */
public class RSBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public RSBitmapCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
