/*
 * Shows a scrolling list of consultants under a header that holds an ad banner and two shortcut
 * buttons. The list and banner are filled from two HTTP requests sent each time onCreateView runs.
 * Replies come back through onHttpResponse, keyed by request code. CODE_BANNER feeds the banner;
 * CODE_DATA_LIST, or any code at or below zero, is parsed through runThread and handed to
 * onResponse, which picks the base class's success or failure path. List pages use the negated
 * page number as request code, so getListAsync(3) sends -3 and the reply is read back as page 3,
 * and setList sorts each delivered list by store gid before it replaces the adapter's rows.
 */
package com.elranex.wecare.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.InfoOneActivity;
import com.elranex.wecare.activity.InfoWaitingActivity;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.StoreOrderActivity;
import com.elranex.wecare.adapter.ConsultantQuickAdapter;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.model.WeBanner;
import com.elranex.wecare.util.HttpRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.Comparator;
import java.util.List;

/**家政顾问
 * A simple {@link Fragment} subclass.
 */
public class ConsultantsTabFragment extends WeBaseCompatFragment<Consultant> implements OnHttpResponseListener, CacheCallBack<Consultant> {

    /**
     * Request code for the banner reply; being positive, it cannot collide with the zero or
     * negative codes used for list pages.
     */
    public static final int CODE_BANNER = 2000;

    /**
     * Request code of the first list load in onCreateView; since it is positive, its reply is
     * treated as page 0 and logs a warning.
     */
    public static final int CODE_DATA_LIST=2001;

    /**
     * onHttpResponse has no branch for this code, so a reply carrying it matches neither condition
     * and is dropped.
     */
    public static final int CODE_USER_INFO = 2002;

    private ConsultantQuickAdapter mAdapter;

    private Banner banner;

    /**
     * 筛选类型
     */
    private int mRange = 0;

    public ConsultantsTabFragment() {
    }

    public static ConsultantsTabFragment createInstance(){
        return new ConsultantsTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        if (this.view==null){
            // Inflating, binding, cache setup and the init calls run only while no view exists, so
            // a returning fragment reuses the same view, adapter and listeners.
            setContentView(R.layout.consultant_tab_fragment);

            unbinder= ButterKnife.bind(this, view);

            // Registers this fragment as the cache callback, which supplies the count, class,
            // group and id through the overrides below.
            initCache(this);

            initView();
            initData();
            initEvent();
        }

        // Both requests are sent on every onCreateView, even when the view is reused, so each
        // return reloads the banner and the first page.
        HttpRequest.getBannerList("consultant", CODE_BANNER, this);//加载广告

        HttpRequest.getConsultantList(0, 0, CODE_DATA_LIST, this);

        return this.view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initView() {
        RecyclerView recyclerView= (RecyclerView)findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout= (RefreshLayout) findViewById(R.id.refreshLayout);
        // The adapter holds the consultant rows plus the header added at the end of this method;
        // setList replaces its data wholesale.
        mAdapter = new ConsultantQuickAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        //刷新回调
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 0, and the spinner is closed after a fixed 2000 ms
                // whether or not the reply has arrived.
                getListAsync(0);
                refreshLayout.getLayout().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });
        //加载回调（上啦加载）
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMoreWithNoMoreData();//调用该方法说明已经没有更多数据，如果需要复用，请调用resetNoMoreData
            }
        });

        // The header is inflated against the RecyclerView only for its layout params, not
        // attached; addHeaderView later places it above the rows.
        FrameLayout headerview = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.consultant_tab_fragment_header, recyclerView , false);

        banner = headerview.findViewById(R.id.banner);
        headerview.findViewById(R.id.view_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A logged-in user with an assessment goes to the waiting screen, a logged-in user
                // without one goes to the first info screen, and anyone logged out goes to login.
                if(WecareApplication.getInstance().isLoggedIn()){
                    if(WecareApplication.getInstance().getCurrentUserAccount().isAssessment())
                        toActivity(InfoWaitingActivity.createIntent(context));
                    else
                        toActivity(InfoOneActivity.createIntent(context));
                }else{
                    toActivity(LoginActivity.createIntent(context));
                }
            }
        });

        headerview.findViewById(R.id.view_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store orders screen with the RANGE_ALL filter.
                toActivity(StoreOrderActivity.createIntent(context,StoreOrderActivity.RANGE_ALL));
            }
        });


        mAdapter.addHeaderView(headerview);
        mAdapter.openLoadAnimation();

    }

    private void toast(String s){
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    /**缓存获取数量
     */
    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public Class<Consultant> getCacheClass() {
        return Consultant.class;
    }

    @Override
    public String getCacheGroup() {
        // The group key depends on mRange, so each filter value keeps its own cached consultants;
        // with mRange at 0 the key is "range=0".
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Consultant item) {
        // Uses the consultant id as text, so id 42 gives "42"; a null item yields a null id
        // instead of throwing.
        return item == null ? null : item.getId() + "";
    }


    public List<Consultant> parseArray(String json) {
        return JSON.parseArray(json, Consultant.class);
    }

    public List<WeBanner> parseBannerArray(String json) {
        return JSON.parseArray(json, WeBanner.class);
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A failed banner reply is dropped; a failed list reply goes on to onResponse with its exception.
        if(resultJson==null && requestCode==CODE_BANNER){
            return;
        }
        //加载banner广告
        if (requestCode == CODE_BANNER) {
            // banner is assigned in initView from the header; the check skips setup if that never
            // happened.
            if (null != banner) {
                // Each banner reply installs a new loader, image list, 3000 ms interval and click
                // handler before start, so a later reply replaces the earlier images.
                banner.setImageLoader(new BannerImageLoader());
                banner.setImages(parseBannerArray(resultJson));
                banner.setDelayTime(3000);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        toast("点击了第" + position + "页");
                    }
                });
                banner.start();
            }
        }
        //服务人员 加载
        else if(requestCode==CODE_DATA_LIST || requestCode <= 0){
            // List replies are parsed and dispatched inside the base class's runThread rather than
            // directly in this callback.
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int page;
                    // Worked cases: code 2001 gives page 0 with a warning; a refresh sends code 0
                    // and gives page 0; page 2 sends -2 and gives page 2.
                    if (requestCode > 0) {
                        page = 0;
                        com.elranex.library.util.Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    } else {
                        page = -requestCode;
                    }
                    // resultJson may be null for a failed list reply; onResponse then decides by
                    // the exception.
                    onResponse(page, parseArray(resultJson), e);
                }
            });
        }
    }

    public void onResponse(int page, List<Consultant> list,Exception e) {
        // Failure is reported only when the list is null or empty and an exception is present; a
        // null or empty list without an exception still goes to onLoadSucceed, and a non-empty
        // list wins even when e is set.
        if (list == null || list.isEmpty() ) {
            if (e != null) {//加载出错(服务器返回报错,例如HTTP 500)
                onLoadFailed(page, e);
                return;
            }
        }
        onLoadSucceed(page, list);
    }


    @Override
    public void setList(List<Consultant> list) {
        // Sorted by store_gid as text; consultants without a gid come last.
        list.sort(new Comparator<Consultant>() {
            @Override
            public int compare(Consultant o1, Consultant o2) {
                // If either gid is empty, Boolean.compare puts non-empty (false) before empty
                // (true), so "12" against "" gives -1, and two empty gids count as equal.
                // Otherwise string order applies, so "10" sorts before "9".
                if(TextUtils.isEmpty(o1.getStore_gid())||TextUtils.isEmpty(o2.getStore_gid())){
                    return Boolean.compare(TextUtils.isEmpty(o1.getStore_gid()), TextUtils.isEmpty(o2.getStore_gid()));
                }
                return o1.getStore_gid().compareTo(o2.getStore_gid());
            }
        });
        mAdapter.replaceData(list);
    }

    @Override
    public void getListAsync(int page) {
        com.elranex.wecare.util.LogUtil.d("****getListAsync page=" + page);
        // The first argument stays 0; -page becomes the request code, so any page of 0 or more
        // maps to a code of 0 or less, which the list branch handles.
        HttpRequest.getConsultantList(0, page, -page, this);
    }

    /**
     * Each path given to the banner is a WeBanner from setImages; Glide loads its image URL as a
     * bitmap using the fragment's context instead of the parameter, and center-crop is set only
     * once the bitmap arrives.
     */
    private class BannerImageLoader extends ImageLoader{

        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(((WeBanner)path).getImage().getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {// 这里是拿到bitmap
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(resource);
                        }
                    });

        }

    }
}
