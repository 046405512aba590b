package com.elranex.wecare.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Fragment of a pager page that builds its content only once the page is first seen: the layout
 * of getLayoutId is inflated and bound with ButterKnife, then lazyInitView and initData run the
 * first time the page is visible with its view created (again after the view is recreated).
 */
public abstract class LazyFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    protected Activity mActivity;

    private Unbinder unbinder;

    private Bundle mSavedInstanceState;

    /**
     * True once lazyInitView has run for the current view.
     */
    private boolean isInitialized = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedInstanceState = savedInstanceState;
        isInitialized = false;
        if (getUserVisibleHint()) {
            lazyInit();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            lazyInit();
        }
    }

    private void lazyInit() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
        lazyInitView(getView(), mSavedInstanceState);
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInitialized = false;
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Sets up the views; called once the page is first visible.
     */
    public abstract void lazyInitView(View view, Bundle savedInstanceState);

    /**
     * Called right after lazyInitView.
     */
    protected abstract void initData();

    protected abstract int getLayoutId();
}
