/*
 * Shrinks a bitmap, crops it to the screen's aspect ratio and blurs the result. process does this
 * as a Fresco postprocessor, and processBlur does it synchronously on a plain Bitmap. Both compute
 * the same integer scale, centered crop window and blur radius. They share the static screen size:
 * init or processBlur stores it, and process only reads it. process fills a pooled bitmap from the
 * pipeline's factory and returns a new reference to it, while processBlur returns a bitmap that
 * the caller owns.
 */
package watch.stream.molive.widget.BlurLive;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostProcessor extends BasePostprocessor {
    /**
     * Screen size in pixels, shared by every instance. It stays zero until init or processBlur
     * stores it, and process reads it to choose the crop.
     */
    static int mWidthPixels = 0;
    static int mHeightPixels = 0;
    /**
     * Context that process passes to Blur.apply; processBlur takes its own context argument
     * instead.
     */
    public Context mContext = null;

    /**
     * Call this before the pipeline runs process so the crop matches the display. Each call
     * overwrites the size for all instances.
     */
    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidthPixels = metrics.widthPixels;
        mHeightPixels = metrics.heightPixels;
    }

    public BlurPostProcessor(Context context) {
        mContext = context;
    }

    @Override
    public String getName() {
        return "BlurPostProcessor";
    }


    @Override
    public CloseableReference<Bitmap> process(
            Bitmap sourceBitmap,
            PlatformBitmapFactory bitmapFactory) {
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        // Finds the smallest integer scale at which scale*400 reaches either the width or the
        // height. For 1080x1920 the loop tries 1, 2 and 3 and stops at 3 (1200 >= 1080), giving a
        // 360x640 sampled size. A bitmap with any side of 400 or less keeps scale 1.
        int scale = 1;
        int weight = 400;
        while (scale * weight < bitmapWidth && scale * weight < bitmapHeight) {
            ++scale;
        }

        int scaledBitmapWidth = bitmapWidth / scale;
        int scaledBitmapHeight = bitmapHeight / scale;

        int offsetH = 0;
        int offsetW = 0;
        int outputRectWidth = scaledBitmapWidth;
        int outputRectHeight = scaledBitmapHeight;

        // Cross-multiplied aspect test. It is true when the sampled image is taller for its width
        // than the screen, so rows are trimmed top and bottom; otherwise columns are trimmed left
        // and right. Offsets are multiplied by scale because they index the full-size source,
        // while the output sizes stay in sampled pixels.
        if (mHeightPixels * scaledBitmapWidth < mWidthPixels * scaledBitmapHeight) {
            // 实际采样区域太窄，要去掉上下部分
            int tempHeight = mHeightPixels * scaledBitmapWidth / mWidthPixels;
            if (tempHeight < scaledBitmapHeight) {
                // FIXME: 图片很小时，tempHeight交叉除法可能会为0，导致crop错误
                offsetH = (scaledBitmapHeight - tempHeight) / 2 * scale;
                outputRectHeight = tempHeight;
                outputRectWidth = scaledBitmapWidth;
            }
        } else {
            // 实际采样区域太宽，要去掉左右部分
            int tempWidth = mWidthPixels * scaledBitmapHeight / mHeightPixels;
            // Example with a 1080x1920 screen and a 1200x1200 source: scale 3 gives 400x400 and
            // the first test fails. Then tempWidth = 1080*400/1920 = 225, so offsetW =
            // (400-225)/2*3 = 261 and the output is 225x400. When the ratios already match, the
            // strict < keeps the full sampled size.
            if (tempWidth < scaledBitmapWidth) {
                offsetW = (scaledBitmapWidth - tempWidth) / 2 * scale;
                outputRectHeight = scaledBitmapHeight;
                outputRectWidth = tempWidth;
            }
        }

        // The factory returns a pooled bitmap behind a reference that must be closed. The finally
        // block closes it even if sampling or blurring throws.
        CloseableReference<Bitmap> outputBitmapRef =
                bitmapFactory.createBitmap(outputRectWidth, outputRectHeight, sourceBitmap.getConfig());

        try {
            Bitmap outputBitmap = outputBitmapRef.get();
            // Reads the whole source into one array and then compacts it in place. Each output
            // index y*outputRectWidth+x is never larger than its input index, and input indices
            // only grow. So no pixel is overwritten before it has been read.
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            sourceBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);

            for (int outputY = 0; outputY < outputRectHeight; ++outputY) {
                int outOffset = outputY * outputRectWidth;
                // Nearest-neighbour sampling: output pixel (x, y) takes source pixel (offsetW +
                // x*scale, offsetH + y*scale), the top-left pixel of each scale-by-scale block.
                int inOffset = (outputY * scale + offsetH) * bitmapWidth + offsetW;
                for (int outputX = 0; outputX < outputRectWidth; ++outputX) {
                    int inputX = outputX * scale;
                    pixels[outOffset + outputX] = pixels[inOffset + inputX];
                }
            }

            // Only the first outputRectWidth*outputRectHeight entries, now the packed crop, are
            // copied out. Blur.apply then gets radius max(shorter side / 30, 3), for example
            // 225/30 = 7 for a 225x400 output.
            outputBitmap.setPixels(pixels, 0, outputRectWidth, 0, 0, outputRectWidth, outputRectHeight);

            // 模糊效果，半径至少为3
            Blur.apply(mContext, outputBitmap, Math.max(Math.min(outputRectWidth, outputRectHeight) / 30, 3));
            // cloneOrNull gives the caller its own reference to the pooled bitmap. That lets the
            // finally block release the local reference without freeing the result.
            return CloseableReference.cloneOrNull(outputBitmapRef);
        } finally {
            CloseableReference.closeSafely(outputBitmapRef);
        }
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // 不使用缓存
        return null;
    }

    /**
     * Static, synchronous counterpart of process for a bitmap already in hand. It refreshes the
     * shared screen size from context first, so it also changes the crop used by later process
     * calls.
     */
    public static Bitmap processBlur(Context context, Bitmap sourceBitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidthPixels = metrics.widthPixels;
        mHeightPixels = metrics.heightPixels;
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();

        int scale = 1;
        int weight = 400;
        while (scale * weight < bitmapWidth && scale * weight < bitmapHeight) {
            ++scale;
        }

        int scaledBitmapWidth = bitmapWidth / scale;
        int scaledBitmapHeight = bitmapHeight / scale;

        int offsetH = 0;
        int offsetW = 0;
        int outputRectWidth = scaledBitmapWidth;
        int outputRectHeight = scaledBitmapHeight;

        if (mHeightPixels * scaledBitmapWidth < mWidthPixels * scaledBitmapHeight) {
            // 实际采样区域太窄，要去掉上下部分
            int tempHeight = mHeightPixels * scaledBitmapWidth / mWidthPixels;
            if (tempHeight < scaledBitmapHeight) {
                offsetH = (scaledBitmapHeight - tempHeight) / 2 * scale;
                outputRectHeight = tempHeight;
                outputRectWidth = scaledBitmapWidth;
            }
        } else {
            // 实际采样区域太宽，要去掉左右部分
            int tempWidth = mWidthPixels * scaledBitmapHeight / mHeightPixels;
            if (tempWidth < scaledBitmapWidth) {
                offsetW = (scaledBitmapWidth - tempWidth) / 2 * scale;
                outputRectHeight = scaledBitmapHeight;
                outputRectWidth = tempWidth;
            }
        }
        Bitmap output;

        // At scale 1 no sampling is needed, so the crop is cut straight from the source. Otherwise
        // a new bitmap is filled using the same in-place compaction as process.
        if (scale == 1) {
            output = Bitmap.createBitmap(sourceBitmap, offsetW, offsetH, outputRectWidth, outputRectHeight);
        } else {
            Bitmap outputBitmap = Bitmap.createBitmap(outputRectWidth, outputRectHeight, sourceBitmap.getConfig());
            int[] pixels = new int[bitmapWidth * bitmapHeight];
            sourceBitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
            for (int outputY = 0; outputY < outputRectHeight; ++outputY) {
                int outOffset = outputY * outputRectWidth;
                int inOffset = (outputY * scale + offsetH) * bitmapWidth + offsetW;
                for (int outputX = 0; outputX < outputRectWidth; ++outputX) {
                    int inputX = outputX * scale;
                    pixels[outOffset + outputX] = pixels[inOffset + inputX];
                }
            }

            outputBitmap.setPixels(pixels, 0, outputRectWidth, 0, 0, outputRectWidth, outputRectHeight);
            output = outputBitmap;
        }

        // 模糊效果，半径至少为3
        Blur.apply(context, output, Math.max(Math.min(outputRectWidth, outputRectHeight) / 30, 3));
        // The result is a plain Bitmap with no reference counting, so its lifetime is up to the
        // caller.
        return output;
    }
}
