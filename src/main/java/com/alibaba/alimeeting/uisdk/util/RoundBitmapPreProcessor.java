/*
 * Crops each decoded avatar to a centred square, then recycles the input bitmap.
 */
package com.alibaba.alimeeting.uisdk.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class RoundBitmapPreProcessor implements BitmapProcessor {

    @Override
    public Bitmap process(Bitmap bitmap) {
        int minDimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Passing one less than the shorter side makes both sides larger than the target, so the
        // bitmap is always scaled and cropped; for example, 300x200 becomes 199x199.
        Bitmap squareBitmap = BitmapUtil.centerSquareScaleBitmap(bitmap, minDimension - 1);
        bitmap.recycle();
        return squareBitmap;
    }
}
