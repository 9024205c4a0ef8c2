/*
 * Keeps at most one page request outstanding: onScroll records the row count when it calls
 * onLoadMore, and treats any later rise above that count as the page having arrived, after which
 * it may ask again. A load that adds no rows leaves loading set, so no further request goes out
 * until the list grows or shrinks.
 */
package com.zentetec.docbao24h;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled near its end; a shrunk list starts at page 1.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    int visibleThreshold = 2;
    int currentPage = 1;
    int previousTotalItemCount = 0;
    boolean loading = false;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            previousTotalItemCount = 0;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            currentPage++;
        }
        // Fires when the rows past the visible ones number no more than visibleThreshold. With 10
        // rows, first visible 5 and 3 shown, 5 + 3 + 2 = 10 ≥ 10, so page 2 is requested.
        if (!loading && totalItemCount > previousTotalItemCount
                && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
