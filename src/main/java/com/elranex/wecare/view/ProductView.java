/*
 * Displays one Product in the product_list_item layout as a reusable BaseView. createView looks up
 * the thumbnail, title, subtitle and price views before returning the base class's view, and
 * bindView then fills them. bindView swaps a null product for an empty one, hands it to the base
 * class, and afterwards reads only through this.data. The thumbnail is loaded asynchronously with
 * Glide and rounded at radius 35 once the bitmap arrives.
 */
package com.elranex.wecare.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseModel;
import com.elranex.library.base.BaseView;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.model.Product;

/**
 * 信息显示 View
 */
public class ProductView extends BaseView<Product> implements View.OnClickListener {

    private static final String TAG = "ProductView";

    public ImageView mIvProductViewThumbnail;
    public TextView mTvProductViewTitle;
    public TextView mTvProductViewSubtitle;
    public TextView mTvProductViewPrice;

    public ProductView(Activity activity, ViewGroup viewGroup){
        super(activity, R.layout.product_list_item, viewGroup);
    }

    @Override
    public View createView() {
        // The lookups run before super.createView returns, so the fields are set before bindView
        // writes to them.
        mIvProductViewThumbnail = findView(R.id.iv_product_view_thumbnail);
        mTvProductViewTitle = findView(R.id.tv_product_view_title);
        mTvProductViewSubtitle = findView(R.id.tv_product_view_subtitle);
        mTvProductViewPrice = findView(R.id.tv_product_view_price);

        return super.createView();
    }

    @Override
    public void bindView(Product data) {
        // A new empty Product replaces null, so the base class always receives a model.
        if(data == null){
            data = new Product();
        }
        super.bindView(data);

        Glide.with(context).asBitmap().load(this.data.getThumbnail().getUrl()).into(new BitmapImageViewTarget(mIvProductViewThumbnail) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvProductViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap, 35));
            }
        });
        mTvProductViewTitle.setText(this.data.getTitle());
        mTvProductViewSubtitle.setText(this.data.getSubtitle());
        // The price is appended after the currency sign exactly as getPrice returns it, with no
        // decimal formatting.
        mTvProductViewPrice.setText("￥ " + this.data.getPrice());
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing unless BaseModel.isCorrect accepts the bound product.
        if(!BaseModel.isCorrect(this.data)){
            return;
        }
        switch(view.getId()){
        }
    }
}
