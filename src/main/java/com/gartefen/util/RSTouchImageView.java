package com.gartefen.util;

import android.content.Context;
import android.util.AttributeSet;

import com.gartefen.util.photoview.PhotoView;

/**
 * A full-screen photo that loads through Volley and zooms with a pinch.
 */
public class RSTouchImageView extends PhotoView {

    public RSTouchImageView(Context context) {
        super(context);
    }

    public RSTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RSTouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
