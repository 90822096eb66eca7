/*
 * Empty swipe start and finish callbacks, each receiving the swipe mode, for subclasses to
 * override selectively.
 */
package watch.stream.molive.abs;

import com.kaedea.widget.swipeloadingview.core.ISwipeHandler;

/**
 * A swipe listener that does nothing; callers override what they need.
 */
public class BaseOnSwipeListenerImpl implements ISwipeHandler.OnSwipeListener {
    @Override
    public void onSwipeStart(int mode) {
    }

    @Override
    public void onSwipeFinish(int mode) {
    }
}
