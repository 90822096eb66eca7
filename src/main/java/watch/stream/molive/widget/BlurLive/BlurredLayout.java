/*
 * Shows a blurred image for a URL as the background child of a FrameLayout. addBlurView first
 * looks for the decoded bitmap in Fresco's in-memory bitmap cache. On a hit it blurs that bitmap
 * synchronously with BlurPostProcessor.processBlur and shows it in an ImageView through setBitmap.
 * On a miss it adds a BlurView that loads the URL through Fresco, via setBitmapDraweeView.
 * blurView and currentUrl track the child on display and its URL, so repeating a URL keeps the
 * child and a new URL replaces it.
 */
package watch.stream.molive.widget.BlurLive;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import watch.stream.molive.utils.Utils;

public class BlurredLayout extends FrameLayout
{
    /**
     * Child added by the last setBitmap or setBitmapDraweeView; addBlurView removes it before
     * adding a new one.
     */
    private View blurView;
    /**
     * Optional bitmap from the three-argument addBlurView. setBitmap marks it as having alpha and
     * drops it once a non-null bitmap is shown.
     */
    private Bitmap sourceBitmap;
    /**
     * Compared with TextUtils.equals, so two nulls or two equal strings count as the same URL.
     */
    private String currentUrl;

    public BlurredLayout(Context context)
    {
        super(context);
    }

    public BlurredLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BlurredLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void addBlurView(String url, int errorResId)
    {
        this.addBlurView(url, errorResId, null);
    }

    public void addBlurView(String url, int errorResId, Bitmap bitmap)
    {
        // The reuse check only applies once a child exists, so a first call always builds a view,
        // even for a null URL.
        if(blurView != null)
        {
            if (TextUtils.equals(currentUrl, url))
            {
                Log.i("RoomBlur", "reuse -> " + url);
                return;
            }
            Log.i("RoomBlur", "reset -> " + url);
            removeView(blurView);
            sourceBitmap = null;
        }
        currentUrl = url;
        sourceBitmap = bitmap;
        // A null or empty URL shows errorResId in an ImageView. currentUrl is still stored, so a
        // repeat call with the same empty string counts as a reuse.
        if(TextUtils.isEmpty(url))
        {
            setBitmap(null, errorResId);
            return;
        }

        Bitmap resultBitmap = null;
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
        // Only the memory bitmap cache is queried, so the result is either ready at once or null;
        // nothing is decoded or downloaded here.
        DataSource<CloseableReference<CloseableImage>> irc = Fresco.getImagePipeline().fetchImageFromBitmapCache(imageRequest, null);
        try
        {
            CloseableReference<CloseableImage> cir = irc.getResult();
            if(cir != null)
            {
                try
                {
                    CloseableImage ci = cir.get();
                    if(ci instanceof CloseableBitmap)
                    {
                        Bitmap underlyingBitmap = ((CloseableBitmap) ci).getUnderlyingBitmap();
                        // A zero-sized bitmap is skipped so processBlur never receives an empty
                        // source; that case falls through to the drawee path.
                        if(underlyingBitmap != null && underlyingBitmap.getWidth() > 0 && underlyingBitmap.getHeight() > 0)
                        {
                            Log.i("RoomBlur", "## get underlying bitmap:" + underlyingBitmap);
                            // Blurring runs on the calling thread. An exception is logged and
                            // leaves resultBitmap null, which also sends control to the drawee
                            // path.
                            resultBitmap = BlurPostProcessor.processBlur(getContext(), underlyingBitmap);
                            CloseableReference.closeSafely(cir);
                        }
                    }
                }catch (Exception e)
                {
                    Log.i("RoomBlur", "BlurPostProcessor.processBlur error", e);
                }finally{
                    CloseableReference.closeSafely(cir);
                }
            }
        } finally {
            // Closes the data source in every case, ending the pipeline's hold on the cache
            // lookup.
            irc.close();
        }
        if(resultBitmap != null)
        {
            setBitmap(resultBitmap, errorResId);
        }else {
            setBitmapDraweeView(url, errorResId);
        }
    }

    private void setBitmapDraweeView(String url, int errorResId)
    {
        Log.i("RoomBlur", "using DraweeView...");
        BlurView draweeView = new BlurView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        addView(draweeView, layoutParams);

        GenericDraweeHierarchyBuilder builder =
                new GenericDraweeHierarchyBuilder(getResources());
        // Fade duration 0 swaps the placeholder for the loaded image with no cross-fade. The error
        // resource doubles as the center-cropped placeholder shown while loading.
        GenericDraweeHierarchy hierarchy = builder
                .setFadeDuration(0)
                .setPlaceholderImage(Utils.getDrawable(getContext(), errorResId), ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        draweeView.setHierarchy(hierarchy);
        draweeView.setImageUri(Uri.parse(url));
        // setImageAlpha exists from API 16; older versions use the ImageView setAlpha(int)
        // overload instead. 255 means fully opaque.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            draweeView.setImageAlpha(255);
        }else{
            draweeView.setAlpha(255);
        }
        blurView = draweeView;
    }

    /**
     * Public; each call adds a new ImageView child and records it as blurView so the next
     * addBlurView can remove it. A null bitmap shows errorResId instead.
     */
    public void setBitmap(Bitmap bitmap, int errorResId)
    {
        Log.i("RoomBlur", "using ImageView...");
        ImageView iv = new ImageView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        addView(iv, layoutParams);
        if(bitmap!= null){
            iv.setImageBitmap(bitmap);
            if(sourceBitmap != null)
            {
                sourceBitmap.setHasAlpha(true);
                sourceBitmap = null;
            }
        }else{
            iv.setImageResource(errorResId);
        }
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Same API-level split as setBitmapDraweeView, setting the image fully opaque.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            iv.setImageAlpha(255);
        }else{
            iv.setAlpha(255);
        }
        blurView = iv;
    }
}
