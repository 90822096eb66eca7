/*
 * Compares the item count across scroll events to tell when a requested page has arrived, and
 * resets itself when the list shrinks.
 */
package watch.stream.molive.utils;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. onLoadMore
 * returns whether more data is on its way; no further page is asked for until the list grows.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 2;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;

    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A smaller count means the list was replaced, so paging restarts; an empty list waits for
        // its first page.
        if (totalItemCount < previousTotal) {
            currentPage = 0;
            previousTotal = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            // With 40 items, first visible 33 and 5 visible, 33+5+2 >= 40 asks for page
            // currentPage + 1. A false return keeps loading false, so the next scroll near the end
            // asks again.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
