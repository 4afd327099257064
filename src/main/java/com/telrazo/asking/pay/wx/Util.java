/*
 * A single helper that turns a bitmap into bytes for WeChat sharing.
 */
package com.telrazo.asking.pay.wx;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    /**
     * The bitmap as PNG bytes, for a WeChat share thumbnail. needRecycle frees the bitmap after.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored. The whole image is encoded at
        // its full size, with no downscaling.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bitmap is recycled only after compress has written its pixels, and it must not
            // be drawn afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
