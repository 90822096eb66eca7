/*
 * SimpleDraweeView with helpers that load an image from a URL string. They turn a null or empty
 * string into Uri.parse("") rather than passing null, and one helper can set a center-cropped
 * placeholder first.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import watch.stream.molive.utils.Utils;

/**
 * *********************************************************
 *
 * @ 功能描述：Fresco图片视图
 **********************************************************
 */
public class ImageDraweeView extends SimpleDraweeView {
    private Context context;

    public ImageDraweeView(final Context context) {
        super(context);
        this.context = context;
    }

    public ImageDraweeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ImageDraweeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    public void setImageUrl(String url) {
        Uri uri = null;
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse("");
        }
        super.setImageURI(uri);
    }

    public void setImageUrlwithPlaceholderImage(String url, int resId) {
        Uri uri = null;
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        } else {
            uri = Uri.parse("");
        }
        // A resId of 0 or less leaves the current placeholder unchanged. Otherwise the placeholder
        // is set on the existing hierarchy before the request starts, so it shows while the image
        // loads.
        if (resId > 0) {
            GenericDraweeHierarchy hierarchy = getHierarchy();
            hierarchy.setPlaceholderImage(Utils.getDrawable(getContext(), resId), ScalingUtils.ScaleType.CENTER_CROP);
            setHierarchy(hierarchy);
        }
        super.setImageURI(uri);
    }
}
