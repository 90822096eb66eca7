/*
 * Stand-in for the Red5 Pro SDK protocol (a streaming server: plain stand-in).
 */
package com.red5pro.streaming;

public enum R5StreamProtocol { RTSP }
