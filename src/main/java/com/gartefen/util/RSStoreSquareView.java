package com.gartefen.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A store tile as tall as it is wide.
 */
public class RSStoreSquareView extends FrameLayout {

    public RSStoreSquareView(Context context) {
        super(context);
    }

    public RSStoreSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RSStoreSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
