/*
 * Wraps a GiftAdapter in a PagerAdapter whose pages are GridViews, each showing a columns-by-rows
 * slice of the gifts with cells drawn by the GiftAdapter. Any change in the gift data rebuilds
 * every page. The selection arrives through onItemSelect as an absolute gift index. It is applied
 * at once to the pages already present, and again whenever a page lays out its cells.
 */
package watch.stream.molive.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import watch.stream.molive.adapter.GiftAdapter;

/**
 * Pages of gifts: the rows of a GiftAdapter laid out columns x rows a page. It keeps the
 * highlight on the gift last selected.
 */
public class GridViewPager extends ViewPager implements GiftAdapter.OnItemSelectListener {
    private GiftAdapter gifts;
    private int columns = 3;
    private int rows = 2;
    /** The gift last selected (-1 for none), marked again after each layout of a page. */
    private int selected = 0;

    public GridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads ViewPager.setAdapter; resetAdapter's call with a Pages object goes to
     * ViewPager's own method, not back here.
     */
    public void setAdapter(GiftAdapter adapter) {
        gifts = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rebuilds with the sizes last set, so a data change keeps the current grid.
                resetAdapter(columns, rows);
            }
        });
        resetAdapter(columns, rows);
    }

    public void resetAdapter(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        if (gifts != null) {
            // A new PagerAdapter each time makes the pager drop the old pages.
            setAdapter(new Pages());
        }
    }

    /**
     * index is the gift now selected (-1 for none), indexSelect the one before.
     */
    @Override
    public void onItemSelect(int index, int indexSelect) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Pages already laid out are marked now; pages made later are marked by their own
            // layoutChildren.
            mark((GridView) getChildAt(i));
        }
    }

    /** A GridView's layout resets its cells' selected state, so the page's cells are marked here. */
    private void mark(GridView page) {
        // For page tag 1 in a 3 by 2 grid with nothing scrolled, first is 6, so cell j stands for
        // gift 6 + j.
        int first = (Integer) page.getTag() * columns * rows + page.getFirstVisiblePosition();
        for (int j = 0; j < page.getChildCount(); j++) {
            page.getChildAt(j).setSelected(first + j == selected);
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            // Rounds up: 7 gifts at 6 a page give (7 + 5) / 6 = 2 pages, and 0 gifts give 0.
            return (gifts.getCount() + columns * rows - 1) / (columns * rows);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so each view is its own key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            GridView page = new GridView(getContext()) {
                @Override
                protected void layoutChildren() {
                    super.layoutChildren();
                    mark(this);
                }
            };
            page.setNumColumns(columns);
            // The tag holds the page number, which mark uses to turn cell positions into gift
            // indices.
            page.setTag(position);
            page.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // The last page holds the remainder: with 7 gifts, page 1 shows min(6, 7 - 6)
                    // = 1 cell.
                    return Math.min(columns * rows, gifts.getCount() - position * columns * rows);
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View convertView, ViewGroup parent) {
                    // Cell i on a page is gift position·columns·rows + i.
                    return gifts.getView(position * columns * rows + i, convertView, parent);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
