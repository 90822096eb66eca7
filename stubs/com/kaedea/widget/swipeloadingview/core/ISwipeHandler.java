/*
 * Stand-in for kaedea's swipe-loading handler (not served).
 */
package com.kaedea.widget.swipeloadingview.core;

import android.view.View;

public interface ISwipeHandler {
    /** Swipe up (next) is 1, swipe down (previous) is 3. */
    int SWIPE_UP = 1;
    int SWIPE_DOWN = 3;

    interface OnSwipeListener {
        void onSwipeStart(int mode);

        void onSwipeFinish(int mode);
    }

    void setLoadingView(View loadingView);

    void setOnSwipeListener(OnSwipeListener listener);

    void setAnimationDuration(long duration);

    int getSwipeDetectorHeight();
}
