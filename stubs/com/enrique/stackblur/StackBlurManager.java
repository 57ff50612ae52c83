// Stand-in for StackBlur (com.enrique.stackblur.StackBlurManager): a real stack blur
// (the algorithm of Mario Klingemann) of a copy of the bitmap, with a fixed radius (process() is the
// library's process(radius) with the radius folded in).
package com.enrique.stackblur;

import android.graphics.Bitmap;

public final class StackBlurManager {

    private static final int RADIUS = 10;

    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    /** Returns a blurred copy of the bitmap; the bitmap given is left as it is. */
    public Bitmap process() {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pix = new int[w * h];
        image.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, w, h, RADIUS);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pix, 0, w, 0, 0, w, h);
        return result;
    }

    private static void blur(int[] pix, int w, int h, int radius) {
        if (radius < 1 || w < 1 || h < 1) {
            return;
        }
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;

        int[] a = new int[wh];
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int asum, rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int[] vmin = new int[Math.max(w, h)];

        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int[] dv = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = i / divsum;
        }

        yw = yi = 0;

        int[][] stack = new int[div][4];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int aoutsum, routsum, goutsum, boutsum;
        int ainsum, rinsum, ginsum, binsum;

        for (y = 0; y < h; y++) {
            ainsum = rinsum = ginsum = binsum = aoutsum = routsum = goutsum = boutsum = asum = rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p >>> 24) & 0xff;
                sir[1] = (p & 0xff0000) >> 16;
                sir[2] = (p & 0x00ff00) >> 8;
                sir[3] = p & 0x0000ff;
                rbs = r1 - Math.abs(i);
                asum += sir[0] * rbs;
                rsum += sir[1] * rbs;
                gsum += sir[2] * rbs;
                bsum += sir[3] * rbs;
                if (i > 0) {
                    ainsum += sir[0];
                    rinsum += sir[1];
                    ginsum += sir[2];
                    binsum += sir[3];
                } else {
                    aoutsum += sir[0];
                    routsum += sir[1];
                    goutsum += sir[2];
                    boutsum += sir[3];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {
                a[yi] = dv[asum];
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                asum -= aoutsum;
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                aoutsum -= sir[0];
                routsum -= sir[1];
                goutsum -= sir[2];
                boutsum -= sir[3];

                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p >>> 24) & 0xff;
                sir[1] = (p & 0xff0000) >> 16;
                sir[2] = (p & 0x00ff00) >> 8;
                sir[3] = p & 0x0000ff;

                ainsum += sir[0];
                rinsum += sir[1];
                ginsum += sir[2];
                binsum += sir[3];

                asum += ainsum;
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];

                aoutsum += sir[0];
                routsum += sir[1];
                goutsum += sir[2];
                boutsum += sir[3];

                ainsum -= sir[0];
                rinsum -= sir[1];
                ginsum -= sir[2];
                binsum -= sir[3];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            ainsum = rinsum = ginsum = binsum = aoutsum = routsum = goutsum = boutsum = asum = rsum = gsum = bsum = 0;
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = a[yi];
                sir[1] = r[yi];
                sir[2] = g[yi];
                sir[3] = b[yi];

                rbs = r1 - Math.abs(i);

                asum += a[yi] * rbs;
                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    ainsum += sir[0];
                    rinsum += sir[1];
                    ginsum += sir[2];
                    binsum += sir[3];
                } else {
                    aoutsum += sir[0];
                    routsum += sir[1];
                    goutsum += sir[2];
                    boutsum += sir[3];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                pix[yi] = (dv[asum] << 24) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                asum -= aoutsum;
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                aoutsum -= sir[0];
                routsum -= sir[1];
                goutsum -= sir[2];
                boutsum -= sir[3];

                if (x == 0) {
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = a[p];
                sir[1] = r[p];
                sir[2] = g[p];
                sir[3] = b[p];

                ainsum += sir[0];
                rinsum += sir[1];
                ginsum += sir[2];
                binsum += sir[3];

                asum += ainsum;
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                aoutsum += sir[0];
                routsum += sir[1];
                goutsum += sir[2];
                boutsum += sir[3];

                ainsum -= sir[0];
                rinsum -= sir[1];
                ginsum -= sir[2];
                binsum -= sir[3];

                yi += w;
            }
        }
    }
}
