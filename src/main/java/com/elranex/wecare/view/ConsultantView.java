/*
 * Fills one consultant_list_item row from a Consultant through the library's BaseView. createView
 * looks up the six child views and has to run before bindView, which writes into them. bindView
 * swaps null for an empty Consultant and loads the avatar with Glide, rounding its corners once
 * the bitmap arrives. It then sets the name, title, brief, price and 30-day completed count as
 * text.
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
import com.elranex.wecare.model.Consultant;

public class ConsultantView extends BaseView<Consultant> implements View.OnClickListener {
    private static final String TAG = "ConsultantView";

    public ImageView mIvConsultantAvatar;

    public TextView mTvConsultantName;

    public TextView mTvConsultantTitle;

    public TextView mTvConsultantBrief;

    public TextView mTvConsultantPrice;

    public TextView mTvConsultantCompletedNumber;

    public ConsultantView(Activity activity, ViewGroup container) {
        super(activity, R.layout.consultant_list_item, container);
    }

    @Override
    public View createView() {
        mIvConsultantAvatar = findView(R.id.iv_consultant_item_avatar);
        mTvConsultantName = findView(R.id.tv_consultant_item_name);
        mTvConsultantTitle = findView(R.id.tv_consultant_item_title);
        mTvConsultantBrief = findView(R.id.tv_consultant_item_brief);
        mTvConsultantPrice = findView(R.id.tv_consultant_item_price);
        mTvConsultantCompletedNumber = findView(R.id.tv_consultant_item_completed_number);
        return super.createView();
    }

    @Override
    public void bindView(Consultant consultant) {
        // After this call, the method reads the inherited data field, never the parameter, so a
        // null argument is seen as an empty Consultant.
        super.bindView(consultant == null ? new Consultant() : consultant);

        Glide.with(context).asBitmap().load(data.getAvatar().getUrl()).into(new BitmapImageViewTarget(mIvConsultantAvatar) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Overriding onResourceReady replaces the default bitmap set with a copy processed
                // by CommonUtil.toRoundCorner using 35.
                mIvConsultantAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
            }
        });

        mTvConsultantName.setText(data.getName());
        mTvConsultantTitle.setText(data.getTitle());
        mTvConsultantBrief.setText(data.getBrief());
        mTvConsultantPrice.setText("￥ " + data.getService_price());
        // For a completed count of 12, this shows "  |  30 天服务 12 人". The 30 is fixed text, not a
        // field.
        mTvConsultantCompletedNumber.setText("  |  30 天服务 " + data.getCompleted_number() + " 人");
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound data.
        if (!BaseModel.isCorrect(data)) return;
        switch (v.getId()) {

        }
    }
}
