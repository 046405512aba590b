package com.elranex.wecare.activity.base;

import com.elranex.library.base.BaseActivity;
import com.elranex.wecare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that loads a list of T by pages: getListAsync(page) asks for a page, the subclass's
 * response handler hands the parsed page to onLoadSucceed or onLoadFailed, and setList shows it.
 */
public abstract class BaseHttpActivity<T> extends BaseActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * May be called from any thread; setList runs on the UI thread, with an empty list for null.
     */
    public void onLoadSucceed(int page, List<T> list) {
        final List<T> items = list == null ? new ArrayList<T>() : list;
        runUiThread(new Runnable() {
            @Override
            public void run() {
                setList(items);
            }
        });
    }

    public void onLoadFailed(int page, Exception e) {
        LogUtil.e(TAG + " onLoadFailed page=" + page + " e=" + e);
    }

    /**
     * Shows a loaded page; runs on the UI thread.
     */
    public abstract void setList(List<T> list);

    public abstract void getListAsync(int page);
}
