/*
 * Stand-in for Vitamio's MediaPlayer (a renderer: plain stand-in): what VideoView hands to its
 * listeners.
 */
package io.vov.vitamio;

public class MediaPlayer {
    private float speed = 1f;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
    }
}
