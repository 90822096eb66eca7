/*
 * Stand-in for Vitamio's CenterLayout (a renderer's layout: plain stand-in): a FrameLayout.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterLayout extends FrameLayout {
    public CenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
