/*
 * Stand-in for Vitamio's VideoView (a renderer: plain stand-in): a plain View that "prepares" a
 * well-formed stream address and reports an error for any other, on the main looper, and tracks
 * whether it plays.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MediaController;

import java.net.URI;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private String path;
    private boolean playing;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored here; the real view shows the given controller over playback.
     */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setVideoPath(final String videoPath) {
        path = videoPath;
        playing = false;
        final MediaPlayer player = new MediaPlayer();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!java.util.Objects.equals(videoPath, path)) {
                return;
            }
            // Only the form of the address is checked here; the real player opens the stream and
            // also fails on one it cannot reach.
            if (wellFormed(videoPath)) {
                playing = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(player);
                }
            } else if (onError != null) {
                onError.onError(player, 1, 0);
            }
        });
    }

    private static boolean wellFormed(String address) {
        try {
            URI uri = new URI(address);
            return uri.getScheme() != null && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }

    public void start() {
        playing = path != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlayback() {
        path = null;
        playing = false;
    }

    public void refreshVideoLayout() {
        requestLayout();
    }
}
