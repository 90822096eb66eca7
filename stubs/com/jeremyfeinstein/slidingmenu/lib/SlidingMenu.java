/*
 * Stand-in for jfeinstein's SlidingMenu (not served): the menu lies behind the content and
 * toggle() slides the content aside to show it. The behind offset is the part of the content that
 * stays in view, the shadow lines the content's edge while the menu shows, and the fade degree
 * dims the menu while it is hidden.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    private final FrameLayout behind;
    private final FrameLayout above;
    private final View shadow;
    private int behindOffset;
    private float fadeDegree;
    private boolean showing;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        shadow = new View(context);
        // The shadow is a fixed translucent black here, where the real menu draws the drawable
        // given to setShadowDrawable.
        shadow.setBackgroundColor(Color.argb(96, 0, 0, 0));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        above.addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        apply(false);
    }

    public void setContent(View content) {
        above.addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behind.removeAllViews();
        behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
        shadow.requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        apply(false);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        apply(false);
    }

    public boolean isMenuShowing() {
        return showing;
    }

    /**
     * Only toggle moves the menu here; the real SlidingMenu also opens and closes when the content
     * is dragged.
     */
    public void toggle(boolean animate) {
        showing = !showing;
        apply(animate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply(false);
    }

    private void apply(boolean animate) {
        int menuWidth = Math.max(getWidth() - behindOffset, 0);
        behind.setPadding(0, 0, behindOffset, 0);
        behind.setVisibility(showing ? VISIBLE : INVISIBLE);
        behind.setAlpha(showing ? 1f : 1f - fadeDegree);
        shadow.setVisibility(showing ? VISIBLE : GONE);
        float x = showing ? menuWidth : 0;
        if (animate) {
            above.animate().translationX(x).setDuration(250).start();
        } else {
            above.setTranslationX(x);
        }
    }
}
