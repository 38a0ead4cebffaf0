package com.gartefen.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.gartefen.api.response.RSResponseImage;

/**
 * A Volley network image view with rounded corners, that can tell a callback when its image has
 * loaded.
 */
public class RSNetworkImageView extends NetworkImageView {

    private int radius = 0;

    public RSNetworkImageView(Context context) {
        this(context, null);
    }

    public RSNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RSNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /**
     * Loads the image as setImageUrl(url, loader) does, and hands the bitmap with the tag to the
     * callback once it is there, or the error.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, final String tag, final RSResponseImage callback) {
        setImageUrl(url, imageLoader);
        if (TextUtils.isEmpty(url)) {
            callback.completeError("No image");
            return;
        }
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    callback.completImageLoad(response.getBitmap(), tag);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.completeError(error.getMessage());
            }
        });
    }

    /**
     * The corner radius in pixels; 0 gives square corners.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        setClipToOutline(radius > 0);
        invalidateOutline();
    }

    /**
     * The bitmap shown now, or null while none is.
     */
    public Bitmap getBitmapImage() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
