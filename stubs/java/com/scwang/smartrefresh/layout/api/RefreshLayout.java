// Stand-in for the unserved SmartRefreshLayout 1.x library: only what the app calls.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh layout as its listeners and callers see it.
 */
public interface RefreshLayout {

    /**
     * The layout itself, e.g. to post the delayed finishRefresh on it.
     */
    ViewGroup getLayout();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /**
     * Starts a refresh as if pulled down: the OnRefreshListener is called on the main looper.
     * False when a refresh is already running.
     */
    boolean autoRefresh();

    /**
     * Ends the running refresh; the next pull can start another.
     */
    RefreshLayout finishRefresh();

    /**
     * Ends the running load-more; reaching the end again can start another.
     */
    RefreshLayout finishLoadMore();

    /**
     * Ends the running load-more and starts no other until resetNoMoreData.
     */
    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout resetNoMoreData();
}
