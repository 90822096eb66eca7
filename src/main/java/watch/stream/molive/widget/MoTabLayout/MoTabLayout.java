/*
 * Builds one evenly spread FrameLayout per tab and keeps tabs and pages in step through two
 * mappings around the lock position. A tab click sets the pager's page; a page change marks the
 * matching tab selected, and each tab's custom view follows its tab's state. setLockPosition must
 * come before setupWithViewPager, because the tab count and the tab left without a click handler
 * are fixed there.
 */
package watch.stream.molive.widget.MoTabLayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs for a ViewPager, one a page, plus a locked tab at the lock position that belongs to no
 * page (it leaves room for a button over it). With four pages and lock position 2, tabs 0, 1, 3
 * and 4 show pages 0 to 3. Selecting a tab shows its page and the page shown selects its tab.
 */
public class MoTabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private int lockPosition = -1;
    private ViewPager viewPager;

    public MoTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLockPosition(int position) {
        lockPosition = position;
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        // One tab more than there are pages when a lock is set: four pages with lock 2 give five
        // tabs.
        int count = pager.getAdapter().getCount() + (lockPosition >= 0 ? 1 : 0);
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(i);
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Page to tab: pages at or past the lock shift right by one, so page 2 selects tab
                // 3.
                select(page >= lockPosition && lockPosition >= 0 ? page + 1 : page);
            }
        });
        select(pager.getCurrentItem());
    }

    public Tab getTabAt(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    private void select(int index) {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab.index == index);
        }
    }

    public class Tab {
        private final int index;
        private final FrameLayout view;

        Tab(final int index) {
            this.index = index;
            view = new FrameLayout(getContext());
            // The locked tab gets no click handler, so tapping it changes no page.
            if (index != lockPosition) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tab to page: tabs past the lock shift left by one, so tab 4 shows page
                        // 3.
                        viewPager.setCurrentItem(lockPosition >= 0 && index > lockPosition ? index - 1 : index);
                    }
                });
            }
        }

        public Tab setCustomView(View customView) {
            view.removeAllViews();
            view.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            // The tab's later setSelected calls reach its children, but a child added now gets the
            // tab's current state only from this line.
            customView.setSelected(view.isSelected());
            return this;
        }
    }
}
