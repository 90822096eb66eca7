/*
 * Stand-in for kaedea's SwipeDetectorView (not served): the area whose touches a swipe handler
 * reads.
 */
package com.kaedea.widget.swipeloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeDetectorView extends FrameLayout {
    public SwipeDetectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
