/*
 * Forwards image loads to the RSResponseImageI listener given at construction. The bitmap and its
 * tag go through together unchanged, and errors go to onAPIErrorCallback.
 */
package com.gartefen.api.response;

import android.graphics.Bitmap;

public class RSResponseImage implements RSResponseI {

    private RSResponseImageI responseInterface;

    public RSResponseImage(RSResponseImageI callbackInterface) {
        responseInterface = callbackInterface;
    }

    public void completImageLoad(Bitmap bitmapImage, String tag) {
        responseInterface.completImageLoad(bitmapImage, tag);
    }

    @Override
    public void completeError(String error) {
        responseInterface.onAPIErrorCallback(error);
    }
}
