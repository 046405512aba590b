/*
 * Binds a Product to a RecyclerView row inflated from product_list_item, the same layout and view
 * ids that ProductView uses. The constructor looks up the four views once. setData then loads the
 * thumbnail through Glide, rounds it at radius 35 when the bitmap is ready, and sets the title,
 * subtitle and price text.
 */
package com.elranex.wecare.view;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.model.Product;

/**
 * 信息显示 ViewHolder
 */
public class ProductViewHolder extends BaseViewHolder<Product> {

    private static final String TAG = "ProductViewHolder";

    private ImageView mIvProductViewThumbnail;
    private TextView mTvProductViewTitle;
    private TextView mTvProductViewSubtitle;
    private TextView mTvProductViewPrice;

    public ProductViewHolder(ViewGroup parent) {
        // Lookups happen once per holder; a recycled row only gets new content through setData.
        super(parent, R.layout.product_list_item);
        mIvProductViewThumbnail = $(R.id.iv_product_view_thumbnail);
        mTvProductViewTitle = $(R.id.tv_product_view_title);
        mTvProductViewSubtitle = $(R.id.tv_product_view_subtitle);
        mTvProductViewPrice = $(R.id.tv_product_view_price);
    }

    @Override
    public void setData(Product data) {
        super.setData(data);

        // onResourceReady is overridden so that the rounded copy from CommonUtil.toRoundCorner is
        // shown instead of the raw bitmap.
        Glide.with(getContext()).
                asBitmap().load(data.getThumbnail().getUrl()).
                into(new BitmapImageViewTarget(mIvProductViewThumbnail) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        mIvProductViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap, 35));
                    }
                });

        mTvProductViewTitle.setText(data.getTitle());
        mTvProductViewSubtitle.setText(data.getSubtitle());
        // The price gets the same currency prefix as in ProductView and is not otherwise
        // formatted.
        mTvProductViewPrice.setText("￥ " + data.getPrice());
    }
}
