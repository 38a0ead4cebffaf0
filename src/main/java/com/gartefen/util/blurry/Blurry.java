package com.gartefen.util.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.View;

/**
 * Makes a blurred copy of what a view shows: Blurry.with(context).radius(r).sampling(s)
 * .capture(view).generate() draws the view scaled down by the sampling, blurs it with the radius
 * and returns it as a BitmapDrawable.
 */
public class Blurry {

    private final Context context;
    private int radius = 10;
    private int sampling = 1;
    private View view;

    private Blurry(Context context) {
        this.context = context;
    }

    public static Blurry with(Context context) {
        return new Blurry(context);
    }

    public Blurry radius(int radius) {
        this.radius = radius;
        return this;
    }

    public Blurry sampling(int sampling) {
        this.sampling = sampling;
        return this;
    }

    public Blurry capture(View view) {
        this.view = view;
        return this;
    }

    public Drawable generate() {
        int width = Math.max(1, view.getWidth() / sampling);
        int height = Math.max(1, view.getHeight() / sampling);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        view.draw(canvas);

        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(Math.min(25, Math.max(1, radius)));
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
