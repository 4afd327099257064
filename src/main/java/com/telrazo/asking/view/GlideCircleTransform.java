/*
 * Crops each bitmap Glide loads into a circle. transform takes the centred square of the source
 * and paints it through a shifted shader into a square bitmap taken from Glide's pool. Only the
 * inscribed circle is drawn, so the corners stay transparent. getId gives Glide one cache key
 * shared by all instances.
 */
package com.telrazo.asking.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops the image to a circle: the largest centred square, with
 * everything outside its inscribed circle left transparent.
 */
public class GlideCircleTransform extends BitmapTransformation {

    public GlideCircleTransform(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 300×200 source gives size 200, x 50 and y 0, so 50-pixel strips are cut from
        // the left and right.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        // ARGB_8888 keeps an alpha channel, which the transparent corners outside the circle need.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        // A pooled bitmap may hold old pixels, so the corners are cleared before drawing.
        result.eraseColor(0);

        // The shader is shifted so the centred square of the source lands on the circle.
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // Centre and radius are both half the side; for size 200 the circle is centred at
        // (100,100) with radius 100, touching all four edges.
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * Glide's cache key for this transformation; every instance crops the same way.
     */
    @Override
    public String getId() {
        return getClass().getName();
    }
}
