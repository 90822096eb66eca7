/*
 * Stand-in for the Red5 Pro SDK connection listener (a streaming server: plain stand-in).
 */
package com.red5pro.streaming.event;

public interface R5ConnectionListener {
    void onConnectionEvent(R5ConnectionEvent event);
}
