/*
 * Callbacks a client implements to receive a bitmap with its tag, or an error.
 */
package com.gartefen.api.response;

import android.graphics.Bitmap;

public interface RSResponseImageI {
    public void completImageLoad(Bitmap bitmapImage, String tag);
    public void onAPIErrorCallback(String error);
}
