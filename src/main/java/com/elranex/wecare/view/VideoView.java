/*
 * Shows one Video in the video_list_item layout. createView looks up an avatar image and two text
 * views, and bindView fills them with the thumbnail, name and description. A null video is
 * replaced with an empty one before the base class binds it. The thumbnail loads asynchronously
 * through Glide and is shown unrounded.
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
import com.elranex.wecare.model.Video;

/**
 * 信息显示 View
 */
public class VideoView extends BaseView<Video> implements View.OnClickListener {

    private static final String TAG = "VideoView";

    private ImageView mIvVideoAvatar;
    private TextView mTvVideoName;
    private TextView mTvVideoTitle;

    public VideoView(Activity activity, ViewGroup viewGroup){
        super(activity, R.layout.video_list_item, viewGroup);
    }

    @Override
    public View createView() {
        // These lookups must be done before super.createView returns, because bindView writes to
        // the fields directly.
        mIvVideoAvatar = findView(R.id.iv_consultant_item_avatar);
        mTvVideoName = findView(R.id.tv_consultant_item_name);
        mTvVideoTitle = findView(R.id.tv_consultant_item_title);

        return super.createView();
    }

    @Override
    public void bindView(Video data) {
        if(data == null){
            data = new Video();
        }
        super.bindView(data);

        // onResourceReady sets the loaded bitmap unchanged, with no corner rounding.
        Glide.with(context).asBitmap().load(this.data.getThumbnail().getUrl()).into(new BitmapImageViewTarget(mIvVideoAvatar) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                mIvVideoAvatar.setImageBitmap(bitmap);
            }
        });

        mTvVideoName.setText(this.data.getName());
        // The title view shows getDescription rather than a separate title field.
        mTvVideoTitle.setText(this.data.getDescription());
    }

    @Override
    public void onClick(View view) {
        // Clicks return early unless BaseModel.isCorrect accepts the bound video.
        if(!BaseModel.isCorrect(this.data)){
            return;
        }
        switch(view.getId()){
        }
    }
}
