/*
 * Each setImageUri builds a new Fresco controller for the uri, with a fresh BlurPostProcessor
 * attached to its image request.
 */
package watch.stream.molive.widget.BlurLive;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A drawee view that shows its image blurred by BlurPostProcessor.
 */
public class BlurView extends SimpleDraweeView {
    public BlurView(Context context) {
        super(context);
    }

    public void setImageUri(Uri uri) {
        // Passing the current controller as the old one lets Fresco reuse it instead of creating
        // another.
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setPostprocessor(new BlurPostProcessor(getContext())).build())
                .setOldController(getController())
                .build());
    }
}
