/*
 * Shows one news item chosen by the id in the "INTENT_ID" extra. A missing or non-positive id
 * closes the screen with an error before any view is set up. initData reads the News from
 * CacheManager on a background thread using the id as a string key. setNewsView then fills the
 * title, issuer, time, read count and content on the UI thread, and Glide loads the first image
 * into the picture view.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.model.News;
import com.elranex.wecare.util.AppUtil;

import java.util.Date;

/** 
* @说明 新闻详情页面。
*/
public class NewsActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    /**
     * Read from the intent in onCreate; nothing else in this class reads it.
     */
    private int mRange = RANGE_ALL;
    private long mNewsId = 0;

    private static final String TAG = "NewsActivity";
    private ImageView mIvNewsDetailPicture;
    private TextView mTvNewsTitle;
    private TextView mTvNewsIssuer;
    private TextView mTvNewsTime;
    private TextView mTvNewsContent;
    private TextView mTvNewsReadNumber;

    /**
     * Puts only the range extra, so the activity opened this way still needs an "INTENT_ID" extra
     * to pass the id check.
     */
    public static Intent createIntent(Context context, int selectRange) {
        return new Intent(context, NewsActivity.class)
                .putExtra(INTENT_RANGE, selectRange);
    }

    public static Intent createIntent(Context context, long newsId) {
        return new Intent(context, NewsActivity.class)
                .putExtra("INTENT_ID", newsId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity, this);
        intent = this.getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
		mNewsId = intent.getLongExtra("INTENT_ID", mNewsId);
		// The id check comes before initView, so a rejected id never touches views or starts the
		// cache read.
		if (mNewsId <= 0) {
			finishWithError("用户不存在！");
			return;
		}
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvNewsTitle = (TextView) findView(R.id.tv_product_detail_title);
        mTvNewsIssuer = (TextView) findView(R.id.tv_product_detail_price);
        mTvNewsTime = (TextView) findView(R.id.tv_product_detail_description);
        mTvNewsContent = (TextView) findView(R.id.tv_product_detail_service);
        mIvNewsDetailPicture = (ImageView) findView(R.id.iv_product_detail_picture);
        mTvNewsReadNumber = (TextView) findViewById(R.id.tv_news_read_number);
    }

    @Override
    public void initData() {
        // The cache read runs off the UI thread; setNewsView then posts the view updates back to
        // it.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                setNewsView(CacheManager.getInstance().get(News.class, mNewsId + ""));
            }
        });
    }

    @Override
    public void initEvent() {
    }

    private News mNews;

    /**
     * Keeps the item in mNews. On a null item it only logs a warning and leaves the views empty.
     */
    private void setNewsView(News news) {
        mNews = news;
		if (mNews == null) {
			Log.w(TAG, "setNewsView  mNews == null >> mNews = new User();");
			return;
		}

        runUiThread(new Runnable() {
            @Override
            public void run() {
                mTvNewsTitle.setText(mNews.getTitle());
                mTvNewsIssuer.setText(mNews.getIssuer());
                // The raw date string is set first and kept when parsing fails; on success it is
                // replaced in "yyyy-MM-dd HH:mm" form.
                mTvNewsTime.setText(mNews.getIssue_date());
                Date news_time = AppUtil.parseDate(mNews.getIssue_date());
                if (news_time != null) {
                    mTvNewsTime.setText(AppUtil.parseDateStr(news_time, "yyyy-MM-dd HH:mm"));
                }
                // A view count of 25 shows as "25 人阅读".
                mTvNewsReadNumber.setText(mNews.getView_count() + " 人阅读");
                mTvNewsContent.setText(mNews.getContent());

                // 设置图片
                if (mNews.getImage2() == null || mNews.getImage2().isEmpty()) {
                    return;
                }
                Glide.with(context)
                        .asBitmap()
                        .load(mNews.getImage2().get(0).getUrl())
                        .into(new SimpleTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                      mIvNewsDetailPicture.setImageBitmap(resource);
                                  }
                              }
                        );

            }
        });
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            // 从右往左滑
        } else {
            // 从左往右滑
            finish();
        }
    }

    /**
     * No clickable views are handled yet, so every click falls through to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
