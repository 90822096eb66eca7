/*
 * ViewPager whose swiping can be switched off with setScrollable. While off, it neither intercepts
 * nor handles touches, so events reach its children as in a plain container.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ******************************************
 *
 * @ 功能描述：可以控制滑动的viewpager
 ********************************************
 */
public class ScrollablePage extends ViewPager {

    private boolean isScrollable = true;

    public ScrollablePage(Context context) {
        super(context);

    }

    public ScrollablePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isScrollable) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled reports the event as not consumed.
        if (isScrollable)
            return super.onTouchEvent(ev);
        else
            return false;

    }

    /**
     * Takes effect from the next touch event; the current page is not moved.
     */
    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

}
