package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.view.ProductView;

public class ProductAdapter extends BaseAdapter<Product, ProductView> {
    private static final String TAG = "ProductAdapter";

    public ProductAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public ProductView createView(int position, ViewGroup parent) {
        return new ProductView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the product's own id: the list opens its detail screen by that id.
        return getItem(position).getId();
    }
}
