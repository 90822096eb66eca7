/*
 * Copies the pixels into an array, runs pass over rows and then over columns, and writes the
 * result back into the same bitmap. The two one-dimensional box blurs together give a square box
 * blur.
 */
package watch.stream.molive.widget.BlurLive;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in place with a box blur of the given radius, across and then down. A bitmap
 * that can't be changed is left as it is.
 */
public class Blur {
    public static Bitmap apply(Context context, Bitmap bitmap, int radius) {
        // setPixels can't write to an immutable bitmap, and a radius under 1 would change nothing,
        // so both cases return the bitmap untouched.
        if (!bitmap.isMutable() || radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = pass(pixels, w, h, radius, 1, w);
        // The second pass swaps roles: lines are columns of length h, pixels within a column are w
        // apart, and columns start 1 apart.
        pixels = pass(pixels, h, w, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its radius neighbours along lines of length n (step apart), for
     * count lines (stride apart).
     */
    private static int[] pass(int[] in, int n, int count, int radius, int step, int stride) {
        // Writing to a fresh array means every average reads only unblurred input from this pass.
        int[] out = new int[in.length];
        for (int line = 0; line < count; line++) {
            int base = line * stride;
            for (int i = 0; i < n; i++) {
                int a = 0, r = 0, g = 0, b = 0, taken = 0;
                // The window is clipped at the line ends, and taken counts what was summed: with
                // radius 2 at i = 0, k runs 0..2 and taken is 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(n - 1, i + radius); k++, taken++) {
                    int p = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255. Each sum stays at most 255 times
                    // (2·radius+1).
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                out[base + i * step] = (a / taken) << 24 | (r / taken) << 16 | (g / taken) << 8 | (b / taken);
            }
        }
        return out;
    }
}
