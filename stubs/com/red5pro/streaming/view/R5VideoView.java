/*
 * Stand-in for the Red5 Pro SDK video view (a renderer: plain stand-in): a plain View.
 */
package com.red5pro.streaming.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.red5pro.streaming.R5Stream;

public class R5VideoView extends View {
    public R5VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK view renders the attached stream.
     */
    public void attachStream(R5Stream stream) {
    }

    public void showDebugView(boolean show) {
    }
}
