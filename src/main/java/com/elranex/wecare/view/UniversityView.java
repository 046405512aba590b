/*
 * Shows one University in the university_list_item layout. createView looks up two images and
 * several text views, and bindView fills them from the model. Both images load asynchronously
 * through Glide and are drawn unrounded. Each load checks for a missing source first and passes
 * null to Glide instead of dereferencing it. A null model is replaced with an empty University
 * before the base class binds it.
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
import com.elranex.wecare.R;
import com.elranex.wecare.model.University;

/**
 * 信息显示 View
 */
public class UniversityView extends BaseView<University> implements View.OnClickListener {

    private static final String TAG = "UniversityView";

    private ImageView mIvUniversityImage;
    private ImageView mIvUniversityAvatar;
    private TextView mTvUniversityName;
    private TextView mTvUniversityTitle;
    private TextView mTvUniversityBrief;
    private TextView mTvUniversityPrice;
    private TextView mTvUniversityCompletedNumber;

    public UniversityView(Activity activity, ViewGroup viewGroup){
        super(activity, R.layout.university_list_item, viewGroup);
    }

    @Override
    public View createView() {
        // All lookups finish before super.createView returns, so bindView can write to these
        // fields.
        mIvUniversityImage = findView(R.id.iv_university_item_image);
        mIvUniversityAvatar = findView(R.id.iv_consultant_item_avatar);
        mTvUniversityName = findView(R.id.tv_consultant_item_name);
        mTvUniversityTitle = findView(R.id.tv_consultant_item_title);
        mTvUniversityBrief = findView(R.id.tv_consultant_item_brief);
        mTvUniversityPrice = findView(R.id.tv_consultant_item_price);
        mTvUniversityCompletedNumber = findView(R.id.tv_consultant_item_completed_number);

        return super.createView();
    }

    @Override
    public void bindView(University data) {
        if(data == null){
            // Null input becomes an empty University, so the getters below are called on a model.
            data = new University();
        }
        super.bindView(data);

        // The first entry of getImages(), if any, fills the large image. This image is not rounded.
        Glide.with(context).asBitmap().load(this.data.getImages() == null || this.data.getImages().isEmpty() ? null
                : this.data.getImages().get(0).getUrl()).into(new BitmapImageViewTarget(mIvUniversityImage) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvUniversityImage.setImageBitmap(bitmap);
            }
        });

        // A thumbnail, when present, fills the avatar view; a missing one gives Glide a null
        // model, as the large image does.
        Glide.with(context).asBitmap().load(this.data.getThumbnail() == null ? null : this.data.getThumbnail().getUrl()).into(new BitmapImageViewTarget(mIvUniversityAvatar) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // The bitmap is set as loaded, without the rounding the store and product views
                // apply.
                mIvUniversityAvatar.setImageBitmap(bitmap);
            }
        });

        // Text views and fields are paired by position, not by matching names: the title view
        // shows getBrief and the brief view shows getContent.
        mTvUniversityName.setText(this.data.getName());
        mTvUniversityTitle.setText(this.data.getBrief());
        mTvUniversityBrief.setText(this.data.getContent());
    }

    @Override
    public void onClick(View view) {
        // Clicks return early unless BaseModel.isCorrect accepts the bound university.
        if(!BaseModel.isCorrect(this.data)){
            return;
        }
        switch(view.getId()){
        }
    }
}
