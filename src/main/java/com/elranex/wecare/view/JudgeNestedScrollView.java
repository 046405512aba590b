package com.elranex.wecare.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * NestedScrollView that can be told to stop taking drags (setNeedScroll(false)), so that they
 * reach its children, e.g. the list of a pager pinned at the top.
 */
public class JudgeNestedScrollView extends NestedScrollView {

    private boolean needScroll = true;

    public JudgeNestedScrollView(Context context) {
        super(context);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JudgeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // super still sees every event, so its drag tracking stays right when scrolling is turned
        // on again in the middle of a gesture.
        boolean intercept = super.onInterceptTouchEvent(ev);
        return needScroll && intercept;
    }
}
