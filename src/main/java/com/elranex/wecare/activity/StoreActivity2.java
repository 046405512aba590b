/*
 * Shows one store's details, read from the local cache by the store id in the launching intent,
 * above a list of consultants fetched over HTTP. onCreate rejects a missing or non-positive id,
 * then runs initView, initData and initEvent in that order, so the view fields exist before the
 * cached store is bound to them. initData loads the Store on a worker thread, and setStoreView
 * switches to the UI thread to fill the text and image views. The consultant response goes through
 * parseArray and setList into a ConsultantAdapterZB. Tapping a row with a positive id opens that
 * consultant.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.ConsultantAdapterZB;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.List;

public class StoreActivity2 extends BaseHttpListActivity<Consultant, ListView, ConsultantAdapterZB> implements OnBottomDragListener{

    private static final String TAG = "StoreActivity";

    /**
     * Range values sent as the first argument of the consultant list request; mRange stays
     * RANGE_ALL unless the intent carries INTENT_RANGE.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String INTENT_RANGE = "INTENT_RANGE";

    private TextView mTvStoreName;
    private TextView mTvStoreAddress;
    private TextView mTvStorePhone;
    private TextView mTvStoreBusinessHours;
    private ImageView mIvStoreDetailPicture;
    private ImageView mIvStoreDetailPicture2;
    private ImageView mIvStoreDetailPicture3;


    /**
     * Builds a launch intent that carries only a range, so onCreate reads the store id as 0 and
     * finishes with an error.
     */
    public static Intent createIntent(Context context, int range) {
        return new Intent(context, StoreActivity2.class).putExtra(INTENT_RANGE, range);
    }

    /**
     * Builds the intent this screen needs, with the store id under "INTENT_ID"; the id must be
     * positive, and the range stays RANGE_ALL.
     */
    public static Intent createIntent(Context context, long id) {
        return new Intent(context, StoreActivity2.class).putExtra("INTENT_ID", id);
    }

    private int mRange = RANGE_ALL;
    /**
     * 0 is the default when the extra is absent, and onCreate treats it as invalid.
     */
    private long mStoreId = 0;
    /**
     * Written by setStoreView on the worker thread and read inside the UI-thread runnable that it
     * posts.
     */
    private Store mStore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_activity2, this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mStoreId= intent.getLongExtra("INTENT_ID", mStoreId);
        // A missing or non-positive id ends the screen here, before views are bound or the network
        // request is made.
        if (mStoreId <= 0) {
            finishWithError("用户不存在！");
            return;
        }else
        {
            initView();
            initData();
            initEvent();

            // Initial consultant fetch. getListAsync repeats the same call, with both numeric
            // arguments fixed at 0.
            HttpRequest.getConsultantList(mRange, 0, 0, this);

        }


    }

    @Override
    public void initView() {
        super.initView();
        mTvStoreName = findView(R.id.tv_store_name);
        mTvStoreAddress = findView(R.id.tv_store_address);
        mTvStorePhone = findView(R.id.tv_store_phone);
        mTvStoreBusinessHours = findView(R.id.tv_store_business_hours);
        mIvStoreDetailPicture = findView(R.id.iv_store_detail_picture);
        mIvStoreDetailPicture2 = findView(R.id.iv_store_detail_picture2);
        // The third image field is bound to the layout's product picture id.
        mIvStoreDetailPicture3 = findView(R.id.iv_product_detail_picture);

    }

    @Override
    public void setList(final List<Consultant> list) {
        // The callback lets the base class create a ConsultantAdapterZB when it needs one and
        // refresh it with the newly parsed list.
        setList(new AdapterCallBack<ConsultantAdapterZB>() {

            @Override
            public ConsultantAdapterZB createAdapter() {
                return new ConsultantAdapterZB(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }


    @Override
    public void initData() {
        super.initData();

        // The cache lookup runs off the UI thread, keyed by the store id as a decimal string; for
        // example, id 42 becomes "42".
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                setStoreView(CacheManager.getInstance().get(Store.class, mStoreId + ""));
            }
        });

    }

    /**
     * If nothing is cached for the id, the store is null: this is logged and the views keep their
     * layout defaults. Otherwise every view update is posted to the UI thread, because this method
     * is called from the worker thread started in initData.
     */
    private void setStoreView(Store s) {
        mStore = s;
        if (mStore == null) {
            Log.w(TAG, "setStoreView  mStore == null >> mStore = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
                mTvStoreName.setText(mStore.getName());
                mTvStoreAddress.setText(mStore.getAddress());
                mTvStorePhone.setText(mStore.getContact_no());
                // The image list is read by index: entry 0 fills two image views and entry 1 (or 0
                // when it is the only one) fills the middle one. Each bitmap is set directly when
                // Glide delivers it. A store with no images shows none.
                if (mStore.getImage() == null || mStore.getImage().isEmpty()) {
                    return;
                }
                Glide.with(context)
                        .asBitmap()
                        .load(mStore.getImage().get(0).getUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                mIvStoreDetailPicture3.setImageBitmap(bitmap);
                            }
                        });
                Glide.with(context)
                        .asBitmap()
                        .load(mStore.getImage().get(mStore.getImage().size() > 1 ? 1 : 0).getUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                mIvStoreDetailPicture2.setImageBitmap(bitmap);
                            }
                        });
                Glide.with(context)
                        .asBitmap()
                        .load(mStore.getImage().get(0).getUrl())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                mIvStoreDetailPicture.setImageBitmap(bitmap);
                            }
                        });
            }
        });
    }
    @Override
    public void getListAsync(int page) {
        // page is not forwarded, so every load asks for the same list for mRange.
        HttpRequest.getConsultantList(mRange, 0, 0, this);
    }

    @Override
    public List<Consultant> parseArray(String json) {
        // The raw response is logged before it is parsed into Consultant objects.
        LogUtil.d("json=" + json);
        return JSON.parseArray(json, Consultant.class);
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right bottom drag closes the screen; a right-to-left drag is ignored.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose id is 0 or negative do not open the consultant screen.
        if (id > 0) {
            toActivity(ConsultantActivity.createIntent(context, id));
        }
    }
}
