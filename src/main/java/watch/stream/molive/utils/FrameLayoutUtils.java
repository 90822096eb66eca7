/*
 * Sets one margin and the matching size on a view's FrameLayout params, then hands the params back
 * with setLayoutParams so the view is laid out again.
 */
package watch.stream.molive.utils;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Places a view in its FrameLayout by margin and size.
 */
public class FrameLayoutUtils {
    /**
     * Top margin y and height.
     */
    public static void setTopMarginAndHeight(View view, int y, int height) {
        // The view must already carry FrameLayout.LayoutParams, or this cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = y;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Left margin x and width.
     */
    public static void setLeftMarginAndWidth(View view, int x, int width) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.leftMargin = x;
        lp.width = width;
        view.setLayoutParams(lp);
    }
}
