package com.elranex.library.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项等可复用的 View：构造时加载布局，子类在 createView 中找到子 View 后调用 super.createView()，
 * 在 bindView 中先调用 super.bindView(data) 再显示 data
 */
public abstract class BaseView<T> {

    /**
     * 所在的 Activity
     */
    public final Activity context;
    /**
     * 当前显示的数据，bindView 后才有
     */
    public T data = null;
    /**
     * 在列表中的位置，由 BaseAdapter 设置
     */
    public int position = 0;

    protected final View convertView;

    /**
     * @param layoutResId 布局
     * @param parent      布局的父 View，可为 null
     */
    public BaseView(Activity context, int layoutResId, ViewGroup parent) {
        this.context = context;
        this.convertView = context.getLayoutInflater().inflate(layoutResId, parent, false);
    }

    /**
     * @return 布局的根 View
     */
    public View createView() {
        return convertView;
    }

    /**
     * 显示数据
     */
    public void bindView(T data) {
        this.data = data;
    }

    /**
     * @return 布局中的 View，没有时为 null
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) convertView.findViewById(id);
    }

    /**
     * 找到 View 并设置点击事件
     */
    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V v = findView(id);
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return v;
    }

    @SuppressWarnings("deprecation")
    public int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public void toActivity(Intent intent) {
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
