/*
 * Stand-in for the Red5 Pro SDK stream (a device and a streaming server: plain stand-in). An
 * in-process registry of live stream names: publish makes a name live, stop ends it, and its
 * players get STOP_STREAMING then CLOSE; play gives START_STREAMING for a live name and CLOSE for
 * any other. Events arrive on the main looper.
 */
package com.red5pro.streaming;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.red5pro.streaming.event.R5ConnectionEvent;
import com.red5pro.streaming.event.R5ConnectionListener;
import com.red5pro.streaming.media.R5AudioController;
import com.red5pro.streaming.source.R5Camera;
import com.red5pro.streaming.source.R5Microphone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class R5Stream {
    public static final int LOG_LEVEL_INFO = 1;
    public static final int LOG_LEVEL_DEBUG = 2;

    public enum RecordType { Live }

    private static final Map<String, R5Stream> LIVE = new HashMap<>();
    private static final List<R5Stream> PLAYERS = new ArrayList<>();

    public Object client;
    public final R5AudioController audioController = new R5AudioController();
    private R5ConnectionListener listener;
    private String published;
    private String playing;

    public R5Stream(R5Connection connection) {
    }

    /**
     * Ignored here; the SDK uses the level for its own logging.
     */
    public void setLogLevel(int level) {
    }

    public void attachMic(R5Microphone mic) {
    }

    /**
     * Empty here; the SDK sends the attached camera's frames when publishing.
     */
    public void attachCamera(R5Camera camera) {
    }

    public void setView(View view) {
    }

    public void setListener(R5ConnectionListener listener) {
        this.listener = listener;
    }

    public void publish(String name, RecordType type) {
        synchronized (LIVE) {
            LIVE.put(name, this);
        }
        published = name;
    }

    public void play(String name) {
        boolean live;
        synchronized (LIVE) {
            live = LIVE.containsKey(name);
            PLAYERS.remove(this);
            PLAYERS.add(this);
        }
        playing = live ? name : null;
        audioController.running = live;
        raise(live ? R5ConnectionEvent.START_STREAMING : R5ConnectionEvent.CLOSE);
    }

    public void stop() {
        if (published != null) {
            List<R5Stream> viewers = new ArrayList<>();
            synchronized (LIVE) {
                LIVE.remove(published);
                for (R5Stream p : PLAYERS) {
                    if (published.equals(p.playing)) {
                        viewers.add(p);
                    }
                }
                PLAYERS.removeAll(viewers);
            }
            for (R5Stream viewer : viewers) {
                viewer.ended();
            }
            published = null;
        }
        playing = null;
        audioController.running = false;
    }

    private void ended() {
        playing = null;
        audioController.running = false;
        raise(R5ConnectionEvent.STOP_STREAMING);
        raise(R5ConnectionEvent.CLOSE);
    }

    /** A frame of the played stream; throws while nothing live is played. */
    public Bitmap getStreamImage() {
        synchronized (LIVE) {
            if (playing == null || !LIVE.containsKey(playing)) {
                throw new IllegalStateException("No frame: nothing live is playing");
            }
        }
        // Always a blank 16 by 9 image here, never a decoded frame of the stream.
        return Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
    }

    private void raise(R5ConnectionEvent event) {
        final R5ConnectionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onConnectionEvent(event));
        }
    }
}
