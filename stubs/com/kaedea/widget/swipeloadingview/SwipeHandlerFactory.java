/*
 * Stand-in for kaedea's SwipeHandlerFactory (not served).
 */
package com.kaedea.widget.swipeloadingview;

import com.kaedea.widget.swipeloadingview.core.ISwipeHandler;

public class SwipeHandlerFactory {
    public static ISwipeHandler createDefaultSwipeHandler(SwipeDetectorView view,
                                                          DefaultTouchEventHandler.OnActionListner listener) {
        DefaultTouchEventHandler handler = new DefaultTouchEventHandler(view, listener);
        view.setOnTouchListener(handler);
        return handler;
    }
}
