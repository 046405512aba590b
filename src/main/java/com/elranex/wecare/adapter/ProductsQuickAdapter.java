/*
 * Binds each product into a product_list_item row in BaseQuickAdapter's convert. It fills in the
 * title, subtitle and price, loads the thumbnail with Glide and rounds it, and sets a click that
 * starts ProductActivity for the product's id through the activity given to the constructor.
 */
package com.elranex.wecare.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.model.Product;

/**
 * Product rows of product_list_item, bound as ProductView binds them; a row opens its product.
 */
public class ProductsQuickAdapter extends BaseQuickAdapter<Product, BaseViewHolder> {
    private static final String TAG = "ProductsQuickAdapter";
    /**
     * Kept to start ProductActivity through its toActivity, since a row's own context is not used
     * for that.
     */
    private BaseActivity mActivity;

    public ProductsQuickAdapter(BaseActivity activity) {
        super(R.layout.product_list_item);
        mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Product item) {
        helper.setText(R.id.tv_product_view_title, item.getTitle())
                .setText(R.id.tv_product_view_subtitle, item.getSubtitle())
                .setText(R.id.tv_product_view_price, "￥ " + item.getPrice());

        final ImageView iv = helper.getView(R.id.iv_product_view_thumbnail);
        // asBitmap makes the callback receive a Bitmap that can be rounded. The overridden
        // onResourceReady sets the rounded copy in place of the loaded image.
        Glide.with(mContext).asBitmap().load(item.getThumbnail().getUrl()).into(new BitmapImageViewTarget(iv) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // The radius is a fixed 35 pixels whatever the loaded image's size, so smaller
                // thumbnails look rounder.
                iv.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
            }
        });

        // The listener is set again on every bind because recycled rows keep their old one. The
        // captured item is this row's product.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.toActivity(ProductActivity.createIntent(mActivity, item.getId()));
            }
        });
    }
}
