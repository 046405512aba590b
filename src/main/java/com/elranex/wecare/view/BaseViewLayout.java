package com.elranex.wecare.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.elranex.library.base.BaseView;

/**
 * 信息显示 View Layout: a FrameLayout that hosts the view of one BaseView, so that a BaseView can
 * be used wherever a plain view is wanted (a layout file, a RecyclerView row). Subclasses create
 * their BaseView in init through createView; bindView shows a T in it.
 */
public class BaseViewLayout<T> extends FrameLayout {

    protected Activity activity;

    protected BaseView<T> bv;

    public BaseViewLayout(Context context) {
        super(context);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((Activity) context);
    }

    public BaseViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init((Activity) context);
    }

    protected void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * Makes bv's view the only child of this layout.
     */
    public void createView(BaseView<T> bv) {
        this.bv = bv;
        removeAllViews();
        addView(bv.createView());
    }

    public void bindView(T data) {
        bv.bindView(data);
    }
}
