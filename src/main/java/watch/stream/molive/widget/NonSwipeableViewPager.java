/*
 * Turns scrolling off in its constructor, so each new instance starts out unswipeable; everything
 * else comes from ScrollablePage.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ScrollablePage with scrolling off: pages change only through setCurrentItem (the tabs).
 */
public class NonSwipeableViewPager extends ScrollablePage {
    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScrollable(false);
    }
}
