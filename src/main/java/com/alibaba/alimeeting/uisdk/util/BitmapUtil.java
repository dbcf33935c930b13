package com.alibaba.alimeeting.uisdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public class BitmapUtil {

    /**
     * Does nothing without a view. A null URL is left to the loader, which shows the empty-URI
     * placeholder from AVATAR_OPTIONS.
     */
    public static void loadRoundAvatar(@Nullable String avatarUrl,
                                       @Nullable ImageView avatarImageView,
                                       @NonNull Context context) {
        if (avatarImageView == null) {
            return;
        }
        ImageLoaderAgent.getImageLoader(context).displayImage(avatarUrl, avatarImageView, ImageLoaderAgent.AVATAR_OPTIONS);
    }

    // centerSquareScaleBitmap: Scale an image at first, then crop the middle part of the picture.
    // Example pictures 4000*3000, set to 200 pixels
    // 1.  picture scaled   266*200
    // 2.  picture cut   (266-200)/2=33 .  dst [x=33 y=0 w=200 h=200]
    //
    //                         4000
    //               ******************************
    //               *             *              *
    //               *             *              *
    //  (33,0)       *<--------- 200 -------->   *
    //       3000    *             *              *
    //               *             *              *
    //               *             *              *
    //               *             *  (233,200)   *
    //               *             *              *
    //               *****************************
    /**
     * @param src source bitmap
     * @param dstSize the width & height of image after processed
     * @return result bitmap
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap src, int dstSize) {
        if (src == null || dstSize <= 0) {
            return null;
        }
        Bitmap dst = src;
        int widthOrg = src.getWidth();
        int heightOrg = src.getHeight();
        // Only shrinks the image. If either edge is already at most dstSize, src itself is
        // returned unchanged and not squared.
        if (widthOrg > dstSize && heightOrg > dstSize) {
            // Integer division truncates: 200 * 4000 / 3000 = 266.
            int longerEdge = dstSize * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : dstSize;
            int scaledHeight = widthOrg > heightOrg ? dstSize : longerEdge;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);

            int xTopLeft = (scaledWidth - dstSize) / 2;
            int yTopLeft = (scaledHeight - dstSize) / 2;

            dst = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, dstSize, dstSize);

            // createBitmap may hand back the scaled bitmap itself when no crop is needed
            if (dst != scaledBitmap) {
                scaledBitmap.recycle();
            }
        }
        // May be src itself, so callers cannot assume a new bitmap.
        return dst;
    }

}
