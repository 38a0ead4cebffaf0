package com.gartefen.util.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.gartefen.api.RSNetworkImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A network image view that the user can pinch, double-tap and pan to zoom; the zoom is the
 * PhotoView library's.
 */
public class PhotoView extends RSNetworkImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor sets an image before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }
}
