/*
 * A base Fragment that keeps its host BaseActivity, the inflater and the container from
 * onCreateView, so that setContentView can inflate a layout afterwards. It passes toasts, threads
 * and UI posting on to the host, and starts activities using the host's transition animations.
 * Helpers that need the host do nothing, or return null, while context is still null, which is the
 * case before onCreateView.
 */
package com.elranex.library.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.wecare.R;

/**
 * Fragment 基类，须在 BaseActivity 中使用。
 * 子类在 onCreateView 中先调用 super.onCreateView，再 setContentView，依次 initView、initData、initEvent，最后返回 view
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 所在的 Activity
     */
    protected BaseActivity context = null;
    /**
     * 布局的根 View，setContentView 后才有
     */
    protected View view = null;
    /**
     * 创建时传入的参数，子类自己赋值 getArguments()
     */
    protected Bundle argument = null;

    protected LayoutInflater inflater = null;
    /**
     * Passed as the parent when inflating, so the layout gets the container's layout params.
     */
    protected ViewGroup container = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws a ClassCastException if the host activity is not a BaseActivity.
        context = (BaseActivity) getActivity();
        this.inflater = inflater;
        this.container = container;
        // Returns whatever view holds, which is null unless a subclass has already called
        // setContentView.
        return view;
    }

    /**
     * 加载布局，替换原来的 view
     */
    public void setContentView(int layoutResID) {
        // Uses the inflater stored by onCreateView, so it cannot be called earlier. attachToRoot
        // is false because the fragment manager adds the returned view itself.
        view = inflater.inflate(layoutResID, container, false);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    /**
     * @return view 中的 View，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // Returns null before setContentView, because view is not set yet.
        return view == null ? null : (V) view.findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    public void toActivity(Intent intent) {
        toActivity(intent, true);
    }

    public void toActivity(Intent intent, boolean showAnimation) {
        toActivity(intent, -1, showAnimation);
    }

    public void toActivity(Intent intent, int requestCode) {
        toActivity(intent, requestCode, true);
    }

    /**
     * @param requestCode < 0 时用 startActivity，否则用本 Fragment 的 startActivityForResult，结果回到本 Fragment
     */
    public void toActivity(final Intent intent, final int requestCode, final boolean showAnimation) {
        // Checked before posting, because the post itself goes through the host.
        if (intent == null || context == null) {
            return;
        }
        context.runUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again when the runnable runs, because the fragment may have been
                // detached in the meantime and its start methods need it to be attached.
                if (isAdded() == false) {
                    return;
                }
                if (requestCode < 0) {
                    startActivity(intent);
                } else {
                    // Uses the fragment's own startActivityForResult, so the result is delivered
                    // to this fragment's onActivityResult.
                    startActivityForResult(intent, requestCode);
                }
                if (showAnimation) {
                    // The transition is set on the host activity, since the new activity is
                    // started from its window.
                    context.overridePendingTransition(R.anim.library_right_push_in, R.anim.library_hold);
                } else {
                    context.overridePendingTransition(0, 0);
                }
            }
        });
    }

    public void showShortToast(String message) {
        if (context != null) {
            context.showShortToast(message);
        }
    }

    public void showLongToast(String message) {
        if (context != null) {
            context.showLongToast(message);
        }
    }

    public Thread runThread(String name, Runnable runnable) {
        // Returns null while there is no host, and in that case the runnable never runs.
        return context == null ? null : context.runThread(name, runnable);
    }

    public void runUiThread(Runnable runnable) {
        if (context != null) {
            context.runUiThread(runnable);
        }
    }
}
