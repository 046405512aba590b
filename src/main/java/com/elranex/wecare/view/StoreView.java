/*
 * Displays one Store in the store_view layout. createView looks up the logo, name and address
 * views, and bindView fills them from the store's logo, name and address. bindView first replaces
 * a null store with an empty Store and lets the base class bind it; after that it reads only
 * this.data. Clicks return early unless BaseModel.isCorrect accepts the bound store.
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
public class StoreView extends BaseView<Store> implements View.OnClickListener {

    private static final String TAG = "StoreView";

    public ImageView mIvStoreViewThumbnail;
    public TextView mTvStoreViewName;
    public TextView mTvStoreViewAddress;
    public ImageView ivUserViewStar;
    public TextView tvUserViewSex;
    public TextView tvUserViewNumber;

    public StoreView(Activity activity, ViewGroup viewGroup){
        super(activity, R.layout.store_view, viewGroup);
    }

    @Override
    public View createView() {
        // The logo lookup passes this as a second argument, while the name and address lookups do
        // not.
        mIvStoreViewThumbnail = findView(R.id.iv_store_view_thumbnail, this);
        mTvStoreViewName = findView(R.id.tv_store_view_name);
        mTvStoreViewAddress = findView(R.id.tv_store_view_address);
        return super.createView();
    }

    /**
     * Must run after createView, since it writes to the view fields that createView assigns.
     */
    @Override
    public void bindView(Store data) {
        // An empty Store stands in for null, so super.bindView and the getters below get a model.
        if(data == null){
            data = new Store();
        }
        super.bindView(data);

        // The logo is rounded with radius 24 once the bitmap has loaded asynchronously; a store
        // without a logo clears the view.
        Glide.with(context).asBitmap().load(this.data.getLogo() == null ? null : this.data.getLogo().getUrl()).into(new BitmapImageViewTarget(mIvStoreViewThumbnail) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvStoreViewThumbnail.setImageBitmap(CommonUtil.toRoundCorner(bitmap, 24));
            }
        });
        mTvStoreViewName.setText(this.data.getName());
        // The address is shown as getAddress returns it, with no trimming or fallback text.
        mTvStoreViewAddress.setText(this.data.getAddress());
    }

    @Override
    public void onClick(View view) {
        // Click handling stops here when BaseModel.isCorrect rejects this.data.
        if(!BaseModel.isCorrect(this.data)){
            return;
        }
        switch(view.getId()){
        }
    }
}
