/*
 * Binds a Consultant to the same consultant_list_item layout as ConsultantView, but as a holder
 * for easyrecyclerview's adapter. The constructor inflates the row and looks up its views once per
 * holder. setData then refills those views each time the holder is bound to another item.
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
import com.elranex.wecare.model.Consultant;

public class ConsultantViewHolder extends BaseViewHolder<Consultant> {
    private static final String TAG = "ProductViewHolder";

    private ImageView mIvConsultantAvatar;

    private TextView mTvConsultantName;

    private TextView mTvConsultantTitle;

    private TextView mTvConsultantBrief;

    private TextView mTvConsultantPrice;

    private TextView mTvConsultantCompletedNumber;

    public ConsultantViewHolder(ViewGroup parent) {
        super(parent, R.layout.consultant_list_item);
        mIvConsultantAvatar = $(R.id.iv_consultant_item_avatar);
        mTvConsultantName = $(R.id.tv_consultant_item_name);
        mTvConsultantTitle = $(R.id.tv_consultant_item_title);
        mTvConsultantBrief = $(R.id.tv_consultant_item_brief);
        mTvConsultantPrice = $(R.id.tv_consultant_item_price);
        mTvConsultantCompletedNumber = $(R.id.tv_consultant_item_completed_number);
    }

    @Override
    public void setData(Consultant data) {
        // Unlike ConsultantView, there is no null substitution here, so a null Consultant throws
        // at data.getAvatar() below.
        super.setData(data);

        // Because holders are reused, the request is bound to the same ImageView each time. Glide
        // replaces any earlier request on that view target, so a late bitmap for an old item does
        // not land on the new one.
        Glide.with(getContext()).asBitmap().load(data.getAvatar().getUrl()).into(new BitmapImageViewTarget(mIvConsultantAvatar) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mIvConsultantAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
            }
        });

        mTvConsultantName.setText(data.getName());
        mTvConsultantTitle.setText(data.getTitle());
        mTvConsultantBrief.setText(data.getBrief());
        // A service price of 200 shows as "￥ 200". The completed-count line below uses the same
        // fixed format as ConsultantView.
        mTvConsultantPrice.setText("￥ " + data.getService_price());
        mTvConsultantCompletedNumber.setText("  |  30 天服务 " + data.getCompleted_number() + " 人");
    }
}
