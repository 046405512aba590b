/*
 * Binds University items into university list rows. Each bind sets three text fields, loads the
 * first image and the thumbnail with Glide, and makes the row container open UniversityActivity
 * for that item through the hosting BaseActivity.
 */
package com.elranex.wecare.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.library.base.BaseActivity;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.UniversityActivity;
import com.elranex.wecare.model.University;

public class HomeQuickAdapter extends BaseQuickAdapter<University, BaseViewHolder> {
    private static final String TAG = "HomeQuickAdapter";
    private BaseActivity mActivity;

    public HomeQuickAdapter(BaseActivity activity) {
        super(R.layout.university_list_item);
        mActivity = activity;
    }


    @Override
    protected void convert(BaseViewHolder helper, University item) {
        // Name, brief and content go into the layout's consultant-named text views.
        helper.setText(R.id.tv_consultant_item_name, item.getName())
                .setText(R.id.tv_consultant_item_title, item.getBrief())
                .setText(R.id.tv_consultant_item_brief, item.getContent());

        // An empty image list clears the image; a null thumbnail throws here and is swallowed.
        try {
            // Only the first image is shown. Passing a null model makes Glide clear the view
            // instead of showing the previous row's image.
            Glide.with(mContext).load(item.getImages() == null || item.getImages().isEmpty() ? null
                    : item.getImages().get(0).getUrl()).into((ImageView) helper.getView(R.id.iv_university_item_image));
            Glide.with(mContext).load(item.getThumbnail().getUrl()).into((ImageView) helper.getView(R.id.iv_consultant_item_avatar));

        }catch (Exception e){

        }
        // The click is bound to the rc_layout view rather than itemView, so taps outside that view
        // do nothing.
        helper.getView(R.id.rc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.toActivity(UniversityActivity.createIntent(mActivity, item.getId()));
            }
        });
    }
}
