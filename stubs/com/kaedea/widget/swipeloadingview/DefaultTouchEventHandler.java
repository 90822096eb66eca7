/*
 * Stand-in for kaedea's default swipe handler (not served): reports touch down and up, starts a
 * swipe once the finger moves vertically past the touch slop (up is mode 1, down is mode 3),
 * makes the loading view follow the finger from the edge it comes in at, and finishes the swipe
 * when the finger is released past a fifth of the view's height; otherwise the loading view
 * slides back out.
 */
package com.kaedea.widget.swipeloadingview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.kaedea.widget.swipeloadingview.core.ISwipeHandler;

public class DefaultTouchEventHandler implements ISwipeHandler, View.OnTouchListener {

    public interface OnActionListner {
        void onActionDown();

        void onActionUp();
    }

    private final SwipeDetectorView detector;
    private final OnActionListner actionListener;
    private View loadingView;
    private OnSwipeListener swipeListener;
    private long duration = 200;
    private float downY;
    private int mode;

    DefaultTouchEventHandler(SwipeDetectorView detector, OnActionListner actionListener) {
        this.detector = detector;
        this.actionListener = actionListener;
    }

    @Override
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public void setAnimationDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int getSwipeDetectorHeight() {
        return detector.getHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                mode = 0;
                actionListener.onActionDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == 0 && Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    mode = dy < 0 ? SWIPE_UP : SWIPE_DOWN;
                    if (swipeListener != null) {
                        swipeListener.onSwipeStart(mode);
                    }
                }
                if (mode != 0 && loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.setTranslationY(mode == SWIPE_UP ? getSwipeDetectorHeight() + dy : dy - getSwipeDetectorHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                actionListener.onActionUp();
                if (mode != 0) {
                    boolean finish = Math.abs(dy) > getSwipeDetectorHeight() / 5f;
                    if (loadingView != null) {
                        float out = mode == SWIPE_UP ? getSwipeDetectorHeight() : -getSwipeDetectorHeight();
                        loadingView.animate().translationY(finish ? 0 : out).setDuration(duration).start();
                    }
                    if (finish && swipeListener != null) {
                        swipeListener.onSwipeFinish(mode);
                    }
                    mode = 0;
                }
                return true;
            default:
                return false;
        }
    }
}
