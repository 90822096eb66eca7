/*
 * Stand-in for the Red5 Pro SDK microphone source (a device: plain stand-in).
 */
package com.red5pro.streaming.source;

public class R5Microphone {
}
