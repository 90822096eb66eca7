/*
 * Stand-in for jfeinstein's SlidingFragmentActivity (not served), on AppCompatActivity: the
 * content view goes above a SlidingMenu and setBehindContentView puts the menu behind it.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v7.app.AppCompatActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends AppCompatActivity {
    private SlidingMenu slidingMenu;
    private boolean slidingActionBar = true;

    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
        super.setContentView(getSlidingMenu());
    }

    public void setBehindContentView(int layoutResID) {
        getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    /** The screens carry their own toolbar inside the content, so it slides with the content either way. */
    public void setSlidingActionBarEnabled(boolean enabled) {
        // Only stored here; in the real activity this flag decides whether the action bar slides
        // with the content.
        slidingActionBar = enabled;
    }
}
