/*
 * A paged list activity with pull-to-refresh and load-more, which hands paging and caching to a
 * HttpListHelper whose hooks call back into this class. Refresh and load-more gestures go through
 * the helper to getListAsync(page). The subclass sends the request, and onHttpResponse passes the
 * result to the helper, which parses it on a new thread. The helper then calls onLoadSucceed or
 * onLoadFailed, and on the UI thread merges the list, calls setList and ends the refresh-layout
 * animation. initCache must come before initData, because initData is where the cache is shown.
 */
package com.elranex.library.base;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.wecare.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 下拉刷新、上拉加载的 Http 列表 Activity。
 * 布局中须有 R.id.lvBaseList（类型为 LV）和 R.id.srlBaseHttpList（SmartRefreshLayout）。
 * 子类在 getListAsync(page) 中以 -page 作为 requestCode 发请求，this 作为回调；
 * 结果按 requestCode 还原出 page，用 parseArray 解析后在 UI 线程调用 setList(list)，
 * page 为 0 时替换列表，> 0 时追加。
 */
public abstract class BaseHttpListActivity<T, LV extends AbsListView, A extends ListAdapter> extends BaseActivity
        implements OnHttpResponseListener, AdapterView.OnItemClickListener {
    /**
     * Both fields come from initView and are null if the layout lacks the ids; every later use
     * checks for null.
     */
    protected LV lvBaseList = null;
    protected SmartRefreshLayout srlBaseHttpList = null;
    /**
     * 列表的 Adapter，第一次 setList(AdapterCallBack) 时创建
     */
    protected A adapter = null;

    /**
     * The load callbacks go through the public onLoadSucceed and onLoadFailed, so subclass
     * overrides of those methods still run.
     */
    private final HttpListHelper<T> helper = new HttpListHelper<T>() {
        @Override
        List<T> parseArray(String json) {
            return BaseHttpListActivity.this.parseArray(json);
        }

        @Override
        void getListAsync(int page) {
            BaseHttpListActivity.this.getListAsync(page);
        }

        @Override
        void setList(List<T> list) {
            BaseHttpListActivity.this.setList(list);
        }

        @Override
        SmartRefreshLayout getRefreshLayout() {
            return srlBaseHttpList;
        }

        @Override
        void runThread(String name, Runnable runnable) {
            BaseHttpListActivity.this.runThread(name, runnable);
        }

        @Override
        void runUiThread(Runnable runnable) {
            // Work posted after onDestroy is dropped, so a late response does not update a
            // destroyed activity.
            if (isAlive()) {
                BaseHttpListActivity.this.runUiThread(runnable);
            }
        }

        @Override
        void callLoadSucceed(int page, List<T> list) {
            BaseHttpListActivity.this.onLoadSucceed(page, list);
        }

        @Override
        void callLoadFailed(int page, Exception e) {
            BaseHttpListActivity.this.onLoadFailed(page, e);
        }
    };

    /**
     * 以 -page 作为 requestCode 发起请求，回调为 this
     * @param page 从 0 开始
     */
    public abstract void getListAsync(int page);

    /**
     * 显示列表，一般调用 setList(AdapterCallBack)
     */
    public abstract void setList(List<T> list);

    /**
     * 解析 Http 返回的 JSON 数组，在子线程调用
     */
    public abstract List<T> parseArray(String json);

    /**
     * 开启缓存：打开时显示缓存，收到的数据都保存。须在 initData 之前调用
     */
    public void initCache(CacheCallBack<T> cacheCallBack) {
        // Stored on the helper, which reads it when showing and saving the cache.
        helper.cacheCallBack = cacheCallBack;
    }

    @Override
    public void initView() {
        lvBaseList = findView(R.id.lvBaseList);
        srlBaseHttpList = findView(R.id.srlBaseHttpList);
    }

    /**
     * 显示列表：adapter 为 null 时创建并设置给 lvBaseList，然后刷新
     */
    public void setList(AdapterCallBack<A> callBack) {
        if (callBack == null) {
            return;
        }
        // The adapter is created and attached only on the first call; later calls reuse it and
        // only refresh it.
        if (adapter == null) {
            adapter = callBack.createAdapter();
            if (lvBaseList != null) {
                lvBaseList.setAdapter(adapter);
            }
        }
        callBack.refreshAdapter();
    }

    @Override
    public void initData() {
        // Only shows cached data; no request is sent here, so the first network load must be
        // started by the subclass or by a pull to refresh.
        helper.showCache();
    }

    @Override
    public void initEvent() {
        if (lvBaseList != null) {
            lvBaseList.setOnItemClickListener(this);
        }
        if (srlBaseHttpList != null) {
            srlBaseHttpList.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshLayout) {
                    // A pull to refresh always reloads page 0, and load-more asks for the page
                    // after the last one loaded.
                    helper.refresh();
                }
            });
            srlBaseHttpList.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    helper.loadMore();
                }
            });
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // May be called on any thread, because the helper does its parsing on a thread of its own.
        helper.onHttpResponse(requestCode, resultJson, e);
    }

    /**
     * 第 page 页加载成功，在 UI 线程显示（0 为替换，> 0 为追加）并保存缓存
     */
    public void onLoadSucceed(int page, List<T> list) {
        helper.onLoadSucceed(page, list);
    }

    /**
     * 第 page 页加载失败，结束刷新/加载状态
     */
    public void onLoadFailed(int page, Exception e) {
        helper.onLoadFailed(page, e);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
