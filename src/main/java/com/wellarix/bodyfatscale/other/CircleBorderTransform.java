/*
 * Glide transformation that center-crops an image to a circle through AppUtils.toCircleBitmap and
 * strokes a border ring on it. Its equals, hashCode and updateDiskCacheKey depend only on border
 * width and color. Glide therefore treats two instances with the same values as one transformation
 * and reuses their cached results.
 */
package com.wellarix.bodyfatscale.other;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.wellarix.bodyfatscale.util.AppUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide 变换: 居中裁成圆形，外圈画一道边框。
 */
public class CircleBorderTransform extends BitmapTransformation {

    private static final String ID = "com.wellarix.bodyfatscale.other.CircleBorderTransform";

    private final int borderWidth;
    private final int borderColor;

    /**
     * @param borderWidth 边框宽度(px)
     * @param borderColor 边框颜色
     */
    public CircleBorderTransform(int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The result is a new square bitmap whose side is the source's shorter side.
        Bitmap result = AppUtils.toCircleBitmap(toTransform);
        Canvas canvas = new Canvas(result);
        float radius = result.getWidth() / 2f;

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centered on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the bitmap: with a 200 px result and a 4 px border, the radius
            // is 98 and the ring spans 96 to 100.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleBorderTransform)) {
            return false;
        }
        CircleBorderTransform other = (CircleBorderTransform) o;
        return borderWidth == other.borderWidth && borderColor == other.borderColor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * (31 * borderWidth + borderColor);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Eight bytes, one int each for width and color, so different borders give different disk
        // cache keys.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array());
    }
}
