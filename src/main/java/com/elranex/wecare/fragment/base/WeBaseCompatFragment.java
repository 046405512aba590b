package com.elranex.wecare.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.wecare.manager.CacheHelper;
import com.elranex.wecare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab fragment that loads a list of T. Its view is made once (setContentView while view is
 * null) and kept when the fragment's view is recreated; getListAsync(page) asks for a page, the
 * subclass's response handler hands it to onLoadSucceed, which saves it to the cache set by
 * initCache and shows it through setList on the UI thread.
 */
public abstract class WeBaseCompatFragment<T> extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    /**
     * The hosting activity, set in onCreateView.
     */
    protected BaseActivity context;

    /**
     * The content view; null until the first setContentView.
     */
    protected View view;

    protected Unbinder unbinder;

    protected LayoutInflater inflater;

    protected ViewGroup container;

    private CacheHelper<T> cacheHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        this.inflater = inflater;
        this.container = container;
        // A kept view still hangs in the container of the view that was destroyed.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void setContentView(int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    /**
     * Every page that loads is saved to the cache that cacheCallBack describes.
     */
    public void initCache(CacheCallBack<T> cacheCallBack) {
        cacheHelper = new CacheHelper<T>(context, cacheCallBack);
    }

    public void toActivity(Intent intent) {
        context.toActivity(intent);
    }

    public void runThread(String name, Runnable runnable) {
        context.runThread(name, runnable);
    }

    /**
     * Reloads the first page.
     */
    public void onRefresh() {
        getListAsync(0);
    }

    /**
     * May be called from any thread; setList runs on the UI thread, with an empty list for null.
     */
    public void onLoadSucceed(int page, List<T> list) {
        final List<T> items = list == null ? new ArrayList<T>() : list;
        if (cacheHelper != null) {
            cacheHelper.onLoadSucceed(page, items);
        }
        context.runUiThread(new Runnable() {
            @Override
            public void run() {
                setList(items);
            }
        });
    }

    public void onLoadFailed(int page, Exception e) {
        LogUtil.e(TAG + " onLoadFailed page=" + page + " e=" + e);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cacheHelper != null) {
            cacheHelper.onDestroy();
        }
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Shows a loaded page; runs on the UI thread.
     */
    public abstract void setList(List<T> list);

    public abstract void getListAsync(int page);

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();
}
