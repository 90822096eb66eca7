/*
 * Stand-in for the Red5 Pro SDK connection events (a streaming server: plain stand-in).
 */
package com.red5pro.streaming.event;

/**
 * Holds only three of the SDK's events; the SDK also reports connection, error and timeout events.
 */
public enum R5ConnectionEvent { START_STREAMING, STOP_STREAMING, CLOSE }
