/*
 * Supplies EasyRecyclerView's RecyclerArrayAdapter with a holder for each row. The base adapter
 * keeps the order list and hands each item to that holder for binding.
 */
package com.elranex.wecare.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.view.OrderViewHolder;

/**
 * RecyclerView adapter of orders; each row is an OrderViewHolder (order_list_item).
 */
public class OrderAdapter extends RecyclerArrayAdapter<Order> {
    private static final String TAG = "OrderAdapter";

    public OrderAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder type.
        return new OrderViewHolder(parent);
    }
}
