// Stand-in for the unserved SmartRefreshLayout 1.x library: only what the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A layout around one content view (a RecyclerView, list, scroll view, or a view holding them).
 * Pulling down while nothing under the finger can scroll up, past THRESHOLD_DP of offset, starts a
 * refresh; pulling up the same way at the end starts a load-more, and so does scrolling the
 * content to its end. One refresh or load-more runs at a time, until its finish* call; after
 * finishLoadMoreWithNoMoreData no load-more starts until resetNoMoreData.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    /** Offset of the content, in dp, past which a released pull starts its action. */
    private static final float THRESHOLD_DP = 60;
    /** The content follows the finger at half its distance. */
    private static final float DRAG_RATE = 0.5f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;
    private final int mThreshold;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mNoMoreData;

    /** The views under the last touch, outermost first; empty until the first touch. */
    private List<View> mTouchPath = new ArrayList<>();
    /** The scrolling view found at its end by the last check, so only reaching it loads more. */
    private View mEndView;
    private float mDownX;
    private float mDownY;
    private float mDragStartY;
    /** 1 while pulled down, -1 while pulled up, 0 otherwise. */
    private int mDragging;

    /** The scrolling views already watched for reaching their end. */
    private final Set<View> mWatched = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mRefreshing || mLoading) {
            return false;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        mRefreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout resetNoMoreData() {
        mNoMoreData = false;
        return this;
    }

    private void startRefresh() {
        if (mRefreshListener == null || mRefreshing || mLoading) {
            return;
        }
        mRefreshing = true;
        mRefreshListener.onRefresh(this);
    }

    private boolean canLoadMore() {
        return mLoadMoreListener != null && !mLoading && !mRefreshing && !mNoMoreData;
    }

    private void startLoadMore() {
        if (canLoadMore()) {
            mLoading = true;
            mLoadMoreListener.onLoadMore(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0) {
            watch(findScroller(getChildAt(0)));
        }
    }

    /**
     * Checks for the end each time view scrolls: a RecyclerView through an added scroll
     * listener, another scrolling view through its View.OnScrollChangeListener.
     */
    private void watch(final View view) {
        if (view == null || !mWatched.add(view)) {
            return;
        }
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    checkEndReached(view, dy > 0);
                }
            });
        } else {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    checkEndReached(view, scrollY > oldScrollY);
                }
            });
        }
    }

    private static boolean isScroller(View view) {
        return view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView;
    }

    /**
     * Loads more when the content has just reached its end: something on the path of the scrolled
     * view scrolled away from its top and nothing on it can scroll further down. The path is the
     * last touch's when it holds that view, else the view and its parents up to this layout.
     * "Just reached" is a scroll towards the end; a list (AbsListView), which reports no offsets,
     * counts when it was not at its end at its previous report.
     */
    private void checkEndReached(View scrolled, boolean movedDown) {
        List<View> path = mTouchPath;
        if (!path.contains(scrolled)) {
            path = new ArrayList<>();
            for (View v = scrolled; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                path.add(v);
            }
        }
        boolean atEnd = pathCanScroll(path, -1) && !pathCanScroll(path, 1);
        boolean reached = movedDown || (scrolled instanceof AbsListView && mEndView != scrolled);
        if (atEnd) {
            mEndView = scrolled;
            if (reached) {
                startLoadMore();
            }
        } else if (mEndView == scrolled) {
            mEndView = null;
        }
    }

    private static View findScroller(View view) {
        if (view.getVisibility() != VISIBLE) {
            return null;
        }
        if (isScroller(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScroller(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean pathCanScroll(List<View> path, int direction) {
        for (View view : path) {
            if (view.canScrollVertically(direction)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the visible children under (x, y), in parent's coordinates, from the topmost one down.
     */
    private static void collectPath(ViewGroup parent, float x, float y, List<View> path) {
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            float cx = x + parent.getScrollX() - child.getLeft() - child.getTranslationX();
            float cy = y + parent.getScrollY() - child.getTop() - child.getTranslationY();
            if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                path.add(child);
                if (child instanceof ViewGroup) {
                    collectPath((ViewGroup) child, cx, cy, path);
                }
                return;
            }
        }
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = 0;
        mTouchPath = new ArrayList<>();
        collectPath(this, mDownX, mDownY, mTouchPath);
        for (View view : mTouchPath) {
            if (isScroller(view)) {
                watch(view);
            }
        }
    }

    /**
     * Starts dragging once the finger has moved past the touch slop, mostly vertically, towards a
     * side where nothing under it can scroll further.
     */
    private void startDragIfPulled(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (mDragging != 0 || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mDownX)) {
            return;
        }
        if (dy > 0 && mRefreshListener != null && !mRefreshing && !mLoading && !pathCanScroll(mTouchPath, -1)) {
            mDragging = 1;
        } else if (dy < 0 && canLoadMore() && !pathCanScroll(mTouchPath, 1)) {
            mDragging = -1;
        }
        if (mDragging != 0) {
            mDragStartY = ev.getY();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            default:
                break;
        }
        return mDragging != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child takes the touch; keeps the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                if (mDragging != 0 && content != null) {
                    float offset = (ev.getY() - mDragStartY) * DRAG_RATE;
                    content.setTranslationY(mDragging > 0 ? Math.max(0, offset) : Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int dragging = mDragging;
                mDragging = 0;
                if (dragging != 0 && content != null) {
                    float offset = Math.abs(content.getTranslationY());
                    content.animate().translationY(0).setDuration(200).start();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= mThreshold) {
                        if (dragging > 0) {
                            startRefresh();
                        } else {
                            startLoadMore();
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
