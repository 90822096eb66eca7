/*
 * Stand-in for the Red5 Pro SDK configuration (a streaming server: plain stand-in): it holds the
 * server settings, which the in-process streams do not need.
 */
package com.red5pro.streaming.config;

import com.red5pro.streaming.R5StreamProtocol;

public class R5Configuration {
    public R5Configuration(R5StreamProtocol protocol, String host, int port, String contextName, float bufferTime) {
    }
}
