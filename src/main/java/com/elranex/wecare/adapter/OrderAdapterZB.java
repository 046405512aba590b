/*
 * Lists orders through the library BaseAdapter; this subclass only supplies an OrderView for each
 * row.
 */
package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.view.OrderView;

public class OrderAdapterZB extends BaseAdapter<Order, OrderView> {
    private static final String TAG = "OrderAdapterZB";

    public OrderAdapterZB(Activity activity) {
        super(activity);
    }

    @Override
    public OrderView createView(int position, ViewGroup parent) {
        // Builds the row view with the activity that the constructor passed to the base adapter.
        return new OrderView(context, parent);
    }
}
