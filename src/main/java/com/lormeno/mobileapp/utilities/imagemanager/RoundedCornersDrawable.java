/*
 * Both constructors end in the bitmap one, which sets a clamped shader over the bitmap on the
 * inherited paint. draw then maps the whole bitmap onto the current bounds through the shader's
 * local matrix and fills a rounded rectangle with that paint. The width and height given at
 * construction are reported as the intrinsic size, whatever the bitmap's own size.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap, scaled to the bounds, clipped to a rectangle with rounded corners.
 */
public class RoundedCornersDrawable extends BitmapDrawable {

    private final int mWidth;
    private final int mHeight;
    private final float mRadius;
    private final BitmapShader mShader;
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();

    /**
     * The drawable is first rendered into a bitmap of the given size.
     */
    public RoundedCornersDrawable(Context context, Drawable drawable, int width, int height, float radius) {
        this(context, toBitmap(drawable, width, height), width, height, radius);
    }

    public RoundedCornersDrawable(Context context, Bitmap bitmap, int width, int height, float radius) {
        super(context.getResources(), bitmap);
        mWidth = width;
        mHeight = height;
        mRadius = radius;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        getPaint().setAntiAlias(true);
        // draw never calls the BitmapDrawable version, so the bitmap reaches the canvas only
        // through this shader.
        getPaint().setShader(mShader);
    }

    private static Bitmap toBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        // FILL scales each axis on its own: a 100x50 bitmap in 200x200 bounds is stretched 2x
        // across and 4x down. Recomputing this on each draw follows any change of bounds.
        mMatrix.setRectToRect(new RectF(0, 0, getBitmap().getWidth(), getBitmap().getHeight()), mRect, Matrix.ScaleToFit.FILL);
        mShader.setLocalMatrix(mMatrix);
        canvas.drawRoundRect(mRect, mRadius, mRadius, getPaint());
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }
}
