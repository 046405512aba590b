/*
 * Binds a list of items to an AdapterView, using a BaseView subclass to build and fill each row.
 * The BaseView is stored as the row view's tag, so recycled rows reuse it. refresh copies the
 * given list and notifies the view; getView either takes the BaseView from the recycled view's tag
 * or creates a new one, then binds the item at that position.
 */
package com.elranex.library.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 用 BaseView 显示每一项的 ListAdapter。子类实现 createView；getItemId 默认为位置
 */
public abstract class BaseAdapter<T, BV extends BaseView<T>> extends android.widget.BaseAdapter {

    /**
     * 所在的 Activity
     */
    public final Activity context;

    protected List<T> list = new ArrayList<>();

    public BaseAdapter(Activity context) {
        this.context = context;
    }

    /**
     * 换成新的数据并刷新，list 为 null 时清空
     */
    public void refresh(List<T> list) {
        // The list is copied so that later changes to the caller's list do not alter the adapter's
        // contents without a notifyDataSetChanged.
        this.list = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 创建一项的 BaseView
     */
    public abstract BV createView(int position, ViewGroup parent);

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view whose tag is not a BaseView is not reused; a new row view is built
        // instead.
        Object tag = convertView == null ? null : convertView.getTag();
        BV bv = tag instanceof BaseView ? (BV) tag : null;
        if (bv == null) {
            bv = createView(position, parent);
            convertView = bv.createView();
            convertView.setTag(bv);
        }
        // The position is set on every bind, because a recycled BaseView may previously have shown
        // a different row.
        bv.position = position;
        bv.bindView(getItem(position));
        return convertView;
    }
}
