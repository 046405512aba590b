package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.view.StoreView;

public class StoreAdapter extends BaseAdapter<Store, StoreView> {
    private static final String TAG = "StoreAdapter";

    public StoreAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public StoreView createView(int position, ViewGroup parent) {
        return new StoreView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the store's own id: the list opens its detail screen by that id.
        return getItem(position).getId();
    }
}
