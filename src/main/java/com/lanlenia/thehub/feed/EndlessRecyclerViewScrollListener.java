package com.lanlenia.thehub.feed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the last loaded item comes into view, and not again until the
 * list holds more items. The first call passes page 1, counting the items loaded before any call
 * as page 0; each later call passes the next number.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    private int currentPage = 0;
    /**
     * The item count when onLoadMore was last called, so the same end does not trigger twice.
     */
    private int loadedItemCount = 0;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * RecyclerView also calls this, with dx and dy of 0, after a layout that changes which items
     * are shown, so a list too short to scroll still asks for more.
     */
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (totalItemCount > loadedItemCount && lastVisibleItemPosition == totalItemCount - 1) {
            loadedItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
