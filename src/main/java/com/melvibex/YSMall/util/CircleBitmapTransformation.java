/*
 * Crops a bitmap to its centred square and paints that square as a circle on an ARGB_8888 bitmap
 * of that size. The bitmap comes from Glide's pool when the pool has one, otherwise it is newly
 * created.
 */
package com.melvibex.YSMall.util;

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
 * Glide transformation that crops the image to a centred circle (round avatars and shop logos).
 */
public class CircleBitmapTransformation extends BitmapTransformation {

    public CircleBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Worked example: a 300x200 source gives size 200, x 50 and y 0, so the shader is shifted
        // 50 pixels left and the circle of radius 100 covers the middle 200 columns.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        if (x != 0 || y != 0) {
            Matrix m = new Matrix();
            m.setTranslate(-x, -y);
            shader.setLocalMatrix(m);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        new Canvas(result).drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results by this id, so every instance shares one entry per source.
        return getClass().getName();
    }
}
