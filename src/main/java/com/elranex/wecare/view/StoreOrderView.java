/*
 * Displays one Store in the store_order_view layout. createView looks up the logo image, name and
 * address views, and bindView fills them from the store. It follows the same steps as StoreView
 * and differs only in the layout it inflates. A null store is replaced with an empty one before
 * the base class binds it. The logo loads asynchronously with Glide and is rounded at radius 24
 * when it arrives.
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
import com.elranex.wecare.model.Store;

/**
 * 信息显示 View
 */
public class StoreOrderView extends BaseView<Store> implements View.OnClickListener {

    private static final String TAG = "StoreView";

    public ImageView mIvStoreViewThumbnail;
    public TextView mTvStoreViewName;
    public TextView mTvStoreViewAddress;
    public ImageView ivUserViewStar;
    public TextView tvUserViewSex;
    public TextView tvUserViewNumber;

    public StoreOrderView(Activity activity, ViewGroup viewGroup){
        super(activity, R.layout.store_order_view, viewGroup);
    }

    /**
     * The three fields must be assigned here, before the base view is returned, because bindView
     * writes to them directly.
     */
    @Override
    public View createView() {
        mIvStoreViewThumbnail = findView(R.id.iv_store_view_thumbnail, this);
        mTvStoreViewName = findView(R.id.tv_store_view_name);
        mTvStoreViewAddress = findView(R.id.tv_store_view_address);
        return super.createView();
    }

    @Override
    public void bindView(Store data) {
        // An empty Store replaces null, so the reads of this.data below always go to a model.
        if(data == null){
            data = new Store();
        }
        super.bindView(data);

        // A store with no logo gives Glide a null model instead of calling getUrl on null. Radius
        // 24 rounds logos less than the 35 used for products.
        Glide.with(context).asBitmap().load(this.data.getLogo() == null ? null : this.data.getLogo().getUrl()).into(new BitmapImageViewTarget(mIvStoreViewThumbnail) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvStoreViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap, 24));
            }
        });
        mTvStoreViewName.setText(this.data.getName());
        mTvStoreViewAddress.setText(this.data.getAddress());
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound store.
        if(!BaseModel.isCorrect(this.data)){
            return;
        }
        switch(view.getId()){
        }
    }
}
