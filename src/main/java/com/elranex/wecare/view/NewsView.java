/*
 * Shows one News item in a news_list_item row through BaseView, using the consultant item's view
 * IDs. bindView loads image1 with Glide, without rounding, and sets the title. It writes the
 * issuer with the raw issue date, then rewrites that line with a formatted date when the date
 * parses. The brief, price and completed-number views are looked up but bindView never writes to
 * them.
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
import com.elranex.wecare.model.News;
import com.elranex.wecare.util.AppUtil;

import java.util.Date;

public class NewsView extends BaseView<News> implements View.OnClickListener {
    private static final String TAG = "NewsView";

    public ImageView mIvNewsAvatar;

    public TextView mTvNewsName;

    public TextView mTvNewsIssue;

    public TextView mTvNewsBrief;

    public TextView mTvNewsPrice;

    public TextView mTvNewsCompletedNumber;

    public NewsView(Activity activity, ViewGroup container) {
        super(activity, R.layout.news_list_item, container);
    }

    @Override
    public View createView() {
        mIvNewsAvatar = findView(R.id.iv_consultant_item_avatar);
        mTvNewsName = findView(R.id.tv_consultant_item_name);
        mTvNewsIssue = findView(R.id.tv_consultant_item_title);
        mTvNewsBrief = findView(R.id.tv_consultant_item_brief);
        mTvNewsPrice = findView(R.id.tv_consultant_item_price);
        mTvNewsCompletedNumber = findView(R.id.tv_consultant_item_completed_number);

        return super.createView();
    }

    @Override
    public void bindView(News news) {
        // A null argument is bound as an empty News item, and the code below reads the inherited
        // data field.
        super.bindView(news == null ? new News() : news);

        Glide.with(context).asBitmap().load(data.getImage1().getUrl()).into(new BitmapImageViewTarget(mIvNewsAvatar) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Unlike the consultant rows, the bitmap is shown exactly as loaded.
                mIvNewsAvatar.setImageBitmap(resource);
            }
        });

        mTvNewsName.setText(data.getTitle());
        // This raw text stays visible only when AppUtil.parseDate returns null for the issue date.
        mTvNewsIssue.setText(data.getIssuer() + " " + data.getIssue_date());

        Date dateTime = AppUtil.parseDate(data.getIssue_date());
        if (dateTime != null) {
            // The pattern gives year-month-day with 24-hour time down to minutes, placed after the
            // issuer and a space.
            mTvNewsIssue.setText(data.getIssuer() + " " + AppUtil.parseDateStr(dateTime, "yyyy-MM-dd HH:mm"));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless BaseModel.isCorrect accepts the bound data.
        if (!BaseModel.isCorrect(data)) return;
        switch (v.getId()) {

        }
    }
}
