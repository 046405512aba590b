/*
 * Shows one store's details above a list of its consultants. onCreate reads the store id and range
 * from the intent, builds the list and header views, loads the store from the cache on a worker
 * thread, and requests the consultant list. setStoreView fills the header and banner on the UI
 * thread, while list responses pass from onHttpResponse through onResponse to onLoadSucceed or
 * onLoadFailed. setList, the override that receives list data, keeps only consultants whose store
 * gid matches the loaded store, so its filtering depends on mStore having been set. The getCache
 * methods tell the cache layer how consultants are grouped and keyed for this screen.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.base.BaseHttpActivity;
import com.elranex.wecare.adapter.ConsultantQuickAdapter;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.model.HttpFile;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.model.WeBanner;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends BaseHttpActivity<Consultant> implements OnHttpResponseListener, CacheCallBack<Consultant> {

    public static Intent createIntent(Context context, long storeId) {
        // Only the id extra is set, so a screen opened this way has no range extra and onCreate
        // keeps RANGE_ALL.
        return new Intent(context, StoreActivity.class).putExtra("INTENT_ID", storeId);
    }

    /**
     * Extra key for the range; the value goes to the first list request and into the cache group
     * name.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    /**
     * Stays 0 until read from the intent; onCreate finishes with an error when the extra is
     * missing or not positive.
     */
    private long mStoreId = 0;
    private int mRange = RANGE_ALL;

    private Banner banner;//图片轮播

    private TextView
            mTvStoreName,
            mTvStoreAddress,
            mTvStorePhone,
            mTvStoreBusinessHours,
            mTvConsultantLabel;

    private ImageView
            mIvStoreDetailPicture,
            mIvStoreDetailPicture2;

    /**
     * Null until setStoreView runs, and still null when the cache holds no entry for mStoreId, in
     * which case setList shows the list unfiltered.
     */
    private Store mStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.store_activity);
        ButterKnife.bind(this);

        intent = getIntent();
        // Missing extras keep the field defaults: RANGE_ALL and store id 0.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mStoreId = intent.getLongExtra("INTENT_ID", mStoreId);
        if (mStoreId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        // initView must run before initData, since setStoreView writes to the header views that
        // initView finds.
        initView();
        initData();
        initEvent();

        // The first list request uses mRange; later refreshes go through getListAsync.
        HttpRequest.getConsultantList(mRange, 0, 0, this);
    }

    private ConsultantQuickAdapter mAdapter;

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        mAdapter = new ConsultantQuickAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Pull-to-refresh asks again for page 0.
                getListAsync(0);
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Load-more never fetches; it immediately marks the list as having no more data.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });

        // add header view
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.store_activity_header, recyclerView, false);

        // The header is inflated with the RecyclerView as parent for layout params but not
        // attached, then added to the adapter so it scrolls with the consultants. Its views are
        // kept in fields for setStoreView.
        banner = (Banner) headerView.findViewById(R.id.banner);

        mTvStoreName = (TextView) headerView.findViewById(R.id.tv_store_name);
        mTvStoreAddress = (TextView) headerView.findViewById(R.id.tv_store_address);
        mTvStorePhone = (TextView) headerView.findViewById(R.id.tv_store_phone);
        mTvStoreBusinessHours = (TextView) headerView.findViewById(R.id.tv_store_business_hours);
        mTvConsultantLabel = (TextView) headerView.findViewById(R.id.tv_consultant_label);
        mIvStoreDetailPicture = (ImageView) headerView.findViewById(R.id.iv_store_detail_picture);
        mIvStoreDetailPicture2 = (ImageView) headerView.findViewById(R.id.iv_store_detail_picture2);

        mAdapter.addHeaderView(headerView);
        mAdapter.openLoadAnimation();
    }

    private void toast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                // The cache key is the store id as a string, e.g. id 42 reads key "42". The read
                // runs off the UI thread.
                setStoreView(CacheManager.getInstance().get(Store.class, "" + mStoreId));
            }
        });
    }

    private void setStoreView(Store store) {
        this.mStore = store;
        // With nothing cached, the header keeps its layout defaults and no banner is started.
        if (this.mStore == null) {
            Log.w(TAG, "setStoreView  mStore == null >> mStore = new User();");
            return;
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
                mTvStoreName.setText(mStore.getName());
                mTvStoreAddress.setText(mStore.getAddress());
                mTvStorePhone.setText(mStore.getContact_no());
                HttpFile detailImage = null, detailImage2 = null;
                List<HttpFile> pictures = mStore.getImage();
                // Two or more pictures use the last two, e.g. four pictures give indices 2 and 3;
                // a single picture fills both views; a null or empty list leaves both unset.
                if (pictures != null) {
                    if (pictures.size() > 1) {
                        detailImage = pictures.get(pictures.size() - 2);
                        detailImage2 = pictures.get(pictures.size() - 1);
                    } else if (pictures.size() == 1) {
                        detailImage = pictures.get(0);
                        detailImage2 = pictures.get(0);
                    }
                }
                if (detailImage != null) {
                    // Each picture is loaded as a Bitmap into a SimpleTarget and set on its view
                    // by hand once ready.
                    Glide.with(context)
                            .asBitmap()
                            .load(detailImage.getUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    mIvStoreDetailPicture.setImageBitmap(resource);
                                }
                            });
                }

                if (detailImage2 != null) {
                    Glide.with(context)
                            .asBitmap()
                            .load(detailImage2.getUrl())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    mIvStoreDetailPicture2.setImageBitmap(resource);
                                }
                            });
                }

                //设置图片加载器
                if (banner != null) {
                    // The banner gets the whole picture list of HttpFile items, which is why
                    // BannerImageLoader casts each path to HttpFile.
                    banner.setImageLoader(new BannerImageLoader());
                    //设置图片集合
                    banner.setImages(mStore.getImage());
                    //设置轮播时间
                    banner.setDelayTime(3000);
                    //设置点击事件
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            // The toast reports the clicked page position.
                            toast("点击了第" + position + "页");
                        }
                    });
                    //banner设置方法全部调用完毕时最后调用
                    banner.start();
                }
            }
        });

    }

    @Override
    public Class<Consultant> getCacheClass() {
        return Consultant.class;
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public String getCacheGroup() {
        // Consultants are cached per range value, e.g. group "range=1" for RANGE_RECOMMEND.
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Consultant entity) {
        // Entries are keyed by id as a string; a null entity yields a null key.
        return entity == null ? null : entity.getId() + "";
    }

    public List<Consultant> parseArray(String json) {
        return JSON.parseArray(json, Consultant.class);
    }

    public List<WeBanner> parseBannerArray(String json) {
        return JSON.parseArray(json, WeBanner.class);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A null result is a failed load of the page sent as -requestCode. Only the 2000 ms
        // timeout stops the refresh spinner.
        if (resultJson == null) {
            onLoadFailed(-requestCode, e);
            return;
        }
        // A response tagged CODE_BANNER is dropped here; any other code is parsed as a consultant
        // list on a worker thread.
        if (requestCode != CODE_BANNER) {
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int page;
                    // Page numbers travel as negative request codes, so -3 means page 3 and 0
                    // means page 0; a positive code is logged and treated as page 0.
                    if (requestCode > 0) {
                        Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                        page = 0;
                    } else {
                        page = -requestCode;
                    }
                    onResponse(page, parseArray(resultJson), e);
                }
            });
        }
    }

    public static final int CODE_BANNER = 2000, CODE_DATA_LIST = 123;

    @Override
    public void getListAsync(final int page) {
        LogUtil.d("****getListAsync page=" + page);
        // The page argument is only logged: every call asks for the same list with RANGE_ALL
        // rather than mRange, with the two other arguments fixed at 0.
        HttpRequest.getConsultantList(RANGE_ALL, 0, 0, StoreActivity.this);
    }

    public void onResponse(final int requestCode, final List<Consultant> list, final Exception e) {
        // 请求成功或没有异常时更新列表，否则按失败处理
        if (!(list == null || list.isEmpty()) || e == null) {
            // Failure is taken only when the list is null or empty and an exception is present; an
            // empty list with a null exception still counts as success.
            onLoadSucceed(requestCode, list);
        } else {
            onLoadFailed(requestCode, e);
        }
    }

    @Override
    public void setList(List<Consultant> list) {
        // Filtering applies only once the cached store has loaded.
        if (mStore != null) {

            // 根据规则将其中的业务员分组

            String storeGid = mStore.getGid();

            List<Consultant> curGroupItems = new ArrayList<>();

            for (Consultant consultant : list) {
                // Matching uses equals on the gids, e.g. store gid "A1" keeps consultants whose
                // gid is "A1" and drops the rest.
                if (consultant.getStore_gid().equals(storeGid)) {
                    curGroupItems.add(consultant);
                }
            }

            // With no matches, the consultant label is hidden and the list is cleared; matches
            // show it again.
            if (curGroupItems.size() > 0) {
                mTvConsultantLabel.setVisibility(View.VISIBLE);
                mAdapter.replaceData(curGroupItems);
            } else {
                mTvConsultantLabel.setVisibility(View.GONE);
                mAdapter.replaceData(curGroupItems);
            }
        } else {
            // With no store loaded, every consultant in the response is shown.
            mAdapter.replaceData(list);
        }
    }

    /**
     * Renders each banner entry. Paths are the HttpFile items from mStore.getImage(), so any other
     * type here would fail the cast. Glide is bound to the activity rather than to the passed
     * context, and each image is center-cropped once loaded.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            Glide.with(getActivity())
                    .asBitmap()
                    .load(((HttpFile) path).getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
    }
}
