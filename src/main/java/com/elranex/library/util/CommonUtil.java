/*
 * Returns a rounded-corner copy of a bitmap drawn into a new ARGB_8888 bitmap; the source bitmap
 * is only read.
 */
package com.elranex.library.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 把图片切成圆角
     * @param bitmap 原图，为 null 时返回 null
     * @param pixels 圆角半径（像素），不小于宽高的一半时为圆形
     * @return 新的圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, width, height);
        // Clears the new bitmap to fully transparent, so the corners outside the mask stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // The same radius is used on both axes. This draws the mask, and only its alpha matters
        // for the next step.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        // With SRC_IN the source pixels are kept only where the rounded mask was drawn, which cuts
        // away the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
