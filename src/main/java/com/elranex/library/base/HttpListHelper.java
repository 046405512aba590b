/*
 * Holds the paging state for the list screens, which is the merged list and the last page loaded,
 * and handles saving and showing the cache. The owning screen supplies hooks for requesting,
 * parsing, displaying, running threads and reporting results. Each response is parsed on a new
 * thread, and merging and display happen in runnables sent through runUiThread, so the merged list
 * is changed only on the UI thread. The page travels as the negative of the request code.
 */
package com.elranex.library.base;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * BaseHttpListActivity 和 BaseHttpListFragment 共用的分页、缓存逻辑
 */
abstract class HttpListHelper<T> {
    private static final String TAG = "HttpListHelper";

    /**
     * Set by the owner's initCache; while it is null the cache is neither shown nor saved.
     */
    CacheCallBack<T> cacheCallBack = null;

    /**
     * 当前显示的全部数据，只在 UI 线程读写
     */
    private List<T> list = null;
    /**
     * 最后加载成功的页码
     */
    private int page = 0;

    abstract List<T> parseArray(String json);

    abstract void getListAsync(int page);

    abstract void setList(List<T> list);

    abstract SmartRefreshLayout getRefreshLayout();

    abstract void runThread(String name, Runnable runnable);

    abstract void runUiThread(Runnable runnable);

    /**
     * 调用所属列表的 onLoadSucceed（子类可能重写）
     */
    abstract void callLoadSucceed(int page, List<T> list);

    /**
     * 调用所属列表的 onLoadFailed（子类可能重写）
     */
    abstract void callLoadFailed(int page, Exception e);

    /**
     * 有缓存且还没有数据时显示缓存，在 UI 线程调用
     */
    void showCache() {
        // A non-null list means data has already been shown, so the cache is shown at most once,
        // before the first successful load.
        if (cacheCallBack == null || list != null) {
            return;
        }
        // Reads the cached group from index 0, using the count the callback gives.
        List<T> cache = CacheManager.getInstance().getList(cacheCallBack.getCacheClass(),
                cacheCallBack.getCacheGroup(), 0, cacheCallBack.getCacheCount());
        if (cache != null && cache.isEmpty() == false) {
            list = new ArrayList<>(cache);
            // setList gets a copy, so the display side cannot change the helper's own list.
            setList(new ArrayList<>(list));
        }
    }

    void refresh() {
        getListAsync(0);
    }

    void loadMore() {
        // For example, after page 2 has loaded this asks for page 3; a failed load does not
        // advance page, so the next load-more retries the same page.
        getListAsync(page + 1);
    }

    /**
     * requestCode 为 -page；在子线程解析
     */
    void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                int page;
                // For example, requestCode -3 gives page 3 and 0 gives page 0, while a positive
                // code such as 5 is logged and treated as page 0.
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用 getListAsync(int page) 中 page 的负数作为 requestCode!");
                    page = 0;
                } else {
                    page = -requestCode;
                }
                // Both a null body and a null parse result count as failures; in the parse case e
                // may be null.
                List<T> newList = resultJson == null ? null : parseArray(resultJson);
                if (newList == null) {// 请求失败或 JSON 不对
                    callLoadFailed(page, e);
                } else {
                    callLoadSucceed(page, newList);
                }
            }
        });
    }

    void onLoadSucceed(final int page, final List<T> newList) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                List<T> items = newList == null ? new ArrayList<T>() : newList;
                int start;
                // Page 0, or a first successful load of any page, replaces the list. For example,
                // with 20 items shown and page 2 returning 10, start is 20 and the list grows to
                // 30.
                if (page <= 0 || list == null) {
                    list = new ArrayList<>(items);
                    start = 0;
                } else {
                    start = list.size();
                    list.addAll(items);
                }
                // Records the page just loaded, even if responses arrive out of order.
                HttpListHelper.this.page = Math.max(0, page);
                // start is where the new items sit in the merged list, so the cached ids follow
                // the list's order.
                saveCache(items, start);
                setList(new ArrayList<>(list));

                SmartRefreshLayout srl = getRefreshLayout();
                if (srl != null) {
                    srl.finishRefresh();
                    // A page-0 load clears any earlier no-more-data state, while an empty page
                    // after the first tells the layout there is nothing left to load.
                    if (page <= 0) {// 第一页重新加载后可以再加载更多
                        srl.resetNoMoreData();
                    }
                    if (page > 0 && items.isEmpty()) {
                        srl.finishLoadMoreWithNoMoreData();
                    } else {
                        srl.finishLoadMore();
                    }
                }
            }
        });
    }

    void onLoadFailed(int page, Exception e) {
        // Runs on the caller's thread. Neither the list nor page is changed, so the shown data
        // stays as it was.
        Log.e(TAG, "onLoadFailed page = " + page + "; e = " + e);
        runUiThread(new Runnable() {
            @Override
            public void run() {
                SmartRefreshLayout srl = getRefreshLayout();
                if (srl != null) {
                    srl.finishRefresh();
                    srl.finishLoadMore();
                }
            }
        });
    }

    /**
     * 保存收到的每个数据，并把它们的 id 写入缓存分组中 start 开始的位置
     */
    private void saveCache(List<T> items, int start) {
        if (cacheCallBack == null) {
            return;
        }
        // A LinkedHashMap keeps the items in order. Items whose id is null are skipped, and a
        // repeated id keeps its first position but takes the later item.
        Map<String, T> map = new LinkedHashMap<>();
        for (T item : items) {
            String id = cacheCallBack.getCacheId(item);
            if (id != null) {
                map.put(id, item);
            }
        }
        CacheManager.getInstance().saveList(cacheCallBack.getCacheClass(), cacheCallBack.getCacheGroup(), map, start, 0);
    }
}
