/*
 * Runs once per process before any activity starts, so the libraries the screens depend on are
 * ready first.
 */
package watch.stream.molive;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import watch.stream.molive.widget.BlurLive.BlurPostProcessor;

/**
 * Initialises what the views need before any screen opens: Fresco for the drawee views, the
 * screen size for the blur, and the Facebook SDK for the app events.
 */
public class MoliveApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco must be initialised before any drawee view is inflated; this config selects
        // buffer-backed memory chunks for its pools.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        BlurPostProcessor.init(this);
        FacebookSdk.sdkInitialize(this);
    }
}
