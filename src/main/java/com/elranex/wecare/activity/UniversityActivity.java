/*
 * Shows one University taken from CacheManager by the id in the launching intent. onCreate
 * finishes with an error when that id is missing or not positive; otherwise it binds the views,
 * and initData reads the cache on a background thread and passes the result to setUniversityView,
 * which fills the texts and the first image on the UI thread. The cache key is the id as text, the
 * form the list screen's getCacheId writes.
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
import com.elranex.wecare.model.University;

public class UniversityActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    public static final String INTENT_RANGE = "INTENT_RANGE";


    private int mRange = RANGE_ALL;

    private ImageView mIvUniversityDetailPicture;
    private TextView mTvUniversityTitle;
    private TextView mTvUniversityPrice;
    private TextView mTvUniversityDescription;

    private University mUniversity;
    private long mUniversityId = 0;

    /**
     * Java picks this overload for an int argument, so a call with an int id lands here and sets
     * only INTENT_RANGE; onCreate then finds no id and finishes with an error. Pass a long to
     * reach the id overload.
     */
    public static Intent createIntent(Context context, int range) {
        return new Intent(context, UniversityActivity.class)
                .putExtra(INTENT_RANGE,range);
    }

    private static final String TAG = "UniversityActivity";

    /**
     * Writes the id under "INTENT_ID", the key onCreate reads.
     */
    public static Intent createIntent(Context context,long id){
        return new Intent(context,UniversityActivity.class)
                .putExtra("INTENT_ID",id);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.university_activity, this);

        intent = getIntent();

        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        // The default 0 means the extra was absent, and the check below rejects it like any
        // non-positive id.
        mUniversityId = intent.getLongExtra("INTENT_ID", mUniversityId);

        if (mUniversityId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        // initView must run before initData, because the background load posts to the UI thread
        // and writes to these views.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvUniversityTitle = findView(R.id.tv_product_detail_title);
        mTvUniversityPrice = findView(R.id.tv_product_detail_price);
        mTvUniversityDescription = findView(R.id.tv_product_detail_description);
        mIvUniversityDetailPicture = findView(R.id.iv_product_detail_picture);
    }

    @Override
    public void initData() {
        // The lookup runs off the main thread; a cache miss yields null, and setUniversityView
        // then leaves the layout as it is.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                setUniversityView(CacheManager.getInstance().get(University.class, mUniversityId + ""));
            }
        });
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    private void setUniversityView(final University university) {
        // Assigned before the null check, so a miss also clears any earlier value; the UI runnable
        // reads this field, not the parameter.
        mUniversity = university;
        if (mUniversity == null) {
            Log.w(TAG, "setUniversityView  mUniversity == null >> mUniversity = new User();");
            return;
        }
        runUiThread(new Runnable() {
            @Override
            public void run() {
                    // The price view shows the brief and the description view shows the content.
                    mTvUniversityTitle.setText(mUniversity.getName());
                    mTvUniversityPrice.setText(mUniversity.getBrief());
                    mTvUniversityDescription.setText(mUniversity.getContent());

                    
                    // Only the first image is loaded, decoded as a Bitmap and set directly on the
                    // ImageView. A university with no images shows none.
                    if (mUniversity.getImages() == null || mUniversity.getImages().isEmpty()) {
                        return;
                    }
                    // A SimpleTarget made without a size asks Glide for the image at its original
                    // size, and the bitmap is set once decoding finishes.
                    Glide.with(context).asBitmap().load(mUniversity.getImages().get(0).getUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            mIvUniversityDetailPicture.setImageBitmap(bitmap);
                        }
                    });
            
            }
        });

    }

 
}
