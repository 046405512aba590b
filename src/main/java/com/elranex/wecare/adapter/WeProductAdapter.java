/*
 * Supplies a RecyclerArrayAdapter of Product items whose rows are ProductViewHolder instances; the
 * base adapter holds the items, and this class only decides how a row's holder is made.
 */
package com.elranex.wecare.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.view.ProductViewHolder;

/**
 * RecyclerView adapter of products; each row is a ProductViewHolder (product_list_item).
 */
public class WeProductAdapter extends RecyclerArrayAdapter<Product> {
    private static final String TAG = "WeProductAdapter";

    public WeProductAdapter(Context context) {
        super(context);
    }

    /**
     * Every view type gets the same ProductViewHolder, so viewType is never consulted.
     */
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(parent);
    }
}
