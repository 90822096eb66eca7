/*
 * Stand-in for the Red5 Pro SDK connection (a streaming server: plain stand-in); streams run in
 * process, so it keeps nothing.
 */
package com.red5pro.streaming;

import com.red5pro.streaming.config.R5Configuration;

public class R5Connection {
    /**
     * Ignores its configuration, which the SDK uses to reach the server.
     */
    public R5Connection(R5Configuration configuration) {
    }
}
