package com.elranex.wecare.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.StoreOrderActivity;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.view.StoreOrderView;

/**
 * Stores to book a visit at. Tapping a row picks its store for StoreOrderActivity and marks the
 * row; tapping the picked row again drops the pick.
 */
public class StoreOrderAdapter extends BaseAdapter<Store, StoreOrderView> {
    private static final String TAG = "StoreOrderAdapter";

    /**
     * Id of the picked store, 0 while none is picked. An id, not a position, so the pick stays
     * with its store when the list is refreshed.
     */
    private long mSelectedStoreId = 0;

    public StoreOrderAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public StoreOrderView createView(int position, ViewGroup parent) {
        return new StoreOrderView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final Store store = getItem(position);
        row.setBackgroundColor(store != null && store.getId() == mSelectedStoreId
                ? ContextCompat.getColor(context, R.color.gray_3) : Color.TRANSPARENT);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (store == null) {
                    return;
                }
                Store picked = store.getId() == mSelectedStoreId ? null : store;
                mSelectedStoreId = picked == null ? 0 : picked.getId();
                notifyDataSetChanged();
                if (context instanceof StoreOrderActivity) {
                    ((StoreOrderActivity) context).setStoreOrderText(picked == null ? null : picked.getName(), picked);
                }
            }
        });
        return row;
    }
}
