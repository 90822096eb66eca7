/*
 * Stand-in for the Red5 Pro SDK audio controller (a device: plain stand-in): true while its
 * stream plays.
 */
package com.red5pro.streaming.media;

public class R5AudioController {
    public volatile boolean running;

    public boolean isPlaybackRunning() {
        return running;
    }
}
