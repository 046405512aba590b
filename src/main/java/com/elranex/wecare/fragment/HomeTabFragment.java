/*
 * Drives the home tab: each resume sends five HTTP requests for banners, stores, videos, news and
 * universities, and each carries its own request code. onHttpResponse branches on that code to
 * fill the banner, a four-slot news grid, a single featured video and a five-item university list,
 * and it saves stores, news and videos to per-type caches. The store reply starts a one-shot
 * location fix, and its listener picks the nearest store by distance and shows it in the header. A
 * tap on the map icon opens a driving route to that store, or it waits through isClickMap and
 * isNeedOpenMap until a location and a nearest store exist. All views are taken from the header
 * that initView inflates, so initView has to run before any reply is handled.
 */
package com.elranex.wecare.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.NewsActivity;
import com.elranex.wecare.activity.NewsListActivity;
import com.elranex.wecare.activity.StoreListActivity;
import com.elranex.wecare.activity.UniversitiesListActivity;
import com.elranex.wecare.activity.VideoActivity;
import com.elranex.wecare.activity.VideosListActivity;
import com.elranex.wecare.adapter.BaseRecyclerAdapter;
import com.elranex.wecare.adapter.HomeQuickAdapter;
import com.elranex.wecare.adapter.SmartViewHolder;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.manager.CacheHelper;
import com.elranex.wecare.model.News;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.model.University;
import com.elranex.wecare.model.Video;
import com.elranex.wecare.model.WeBanner;
import com.elranex.wecare.util.AppUtil;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class HomeTabFragment extends WeBaseCompatFragment<University> implements OnHttpResponseListener, View.OnClickListener, CacheCallBack<University> {
    /**
     * Request codes that onHttpResponse uses to tell apart replies that all come back through the
     * same listener.
     */
    public static final int CODE_BANNER = 2000;
    public static final int CODE_STORE = 2001;
    public static final int CODE_VIDEO = 2002;
    public static final int CODE_NEWS = 2003;
    public static final int CODE_UNIVERSITY = 2004;
    public static final int CODE_DATA_LIST = 123;
    private RecyclerView rvRecyclerView;
    private HomeQuickAdapter mAdapter;
    private FrameLayout header;

    private Banner banner;
    private LinearLayout llFullContent;
    private LinearLayout llNoContent;
    private TextView tvStoreName;
    private TextView tvStoreAddress;

    private CacheHelper<News> mNewsCacheHelper;

    private CacheHelper<Video> mVideoCacheHelper;
    private BaseRecyclerAdapter<Void> mVideoAdapter;
    private CacheHelper<Store> mStoreCacheHelper;

    /**
     * Only read here, never assigned, so every cache group this fragment builds is "range=0".
     */
    private int mRange = 0;

    public static HomeTabFragment createInstance() {
        return new HomeTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base class keeps the inflated view across calls, so this setup runs once per
        // fragment instance. initView must come before initEvent, because initEvent attaches
        // listeners to views inside the header that initView inflates.
        if (view == null) {
            setContentView(R.layout.home_tab_fragment);
            unbinder = ButterKnife.bind(this, view);

            initCache(this);
            initCacheHelper();
            initView();
            initData();
            initEvent();
        }
        return view;
    }

    /**
     * Sends five requests at once. Replies may come back in any order, and each is dispatched by
     * its code in onHttpResponse. This runs on every resume, pull-to-refresh and load-more.
     */
    private void refreshDataFromServer() {
        HttpRequest.getBannerList("homepage", CODE_BANNER, this);
        HttpRequest.getStoreList(0, 0, CODE_STORE, this);
        HttpRequest.getVideosList(0, 0, CODE_VIDEO, this);
        HttpRequest.getNewsList(0, 0, CODE_NEWS, this);
        HttpRequest.getUniversitiesList(0, 0, CODE_UNIVERSITY, this);
    }
    @Override
    public void initData() {
    }


    /**
     * All three helpers key items by their id as a string, share the group "range=0", and hold up
     * to 10 items. Each reply handler passes page 0 to onLoadSucceed on these helpers.
     */
    private void initCacheHelper() {
        mNewsCacheHelper = new CacheHelper<News>(context, new CacheCallBack<News>() {

            @Override
            public Class<News> getCacheClass() {
                return News.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(News item) {
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });

        mVideoCacheHelper = new CacheHelper<Video>(context, new CacheCallBack<Video>() {
            @Override
            public Class<Video> getCacheClass() {
                return Video.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Video item) {
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });
        mStoreCacheHelper = new CacheHelper<Store>(context, new CacheCallBack<Store>() {
            @Override
            public Class<Store> getCacheClass() {
                return Store.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Store item) {
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache helpers exist only after onCreateView has run initCacheHelper. Calling
        // onDestroy on them here assumes that setup took place.
        mNewsCacheHelper.onDestroy();
        mVideoCacheHelper.onDestroy();
        mStoreCacheHelper.onDestroy();

        // The location client is created lazily by startLocation, so it can still be null if no
        // store reply ever arrived or permission was missing.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        BaiduMapRoutePlan.finish(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A map tap sets isClickMap. When it is still set on the next resume, that resume finishes
        // the map request and skips the usual data refresh. If the location or the nearest store
        // is not known yet, isNeedOpenMap asks the location listener to open the map once a fix
        // arrives.
        if (isClickMap) {
            isClickMap = false;
            if (!hasLocationPermission()) {
                return;
            }
            if (mCurrentBDLocation == null || mNearStore == null) {
                isNeedOpenMap = true;
                startLocation();
            } else {
                openBaiduMap();
            }
            return;
        }

        // Without location permission no fix is ever started, so the header shows a fixed prompt
        // in place of a store.
        if (!hasLocationPermission()) {
            tvStoreName.setText("未知位置");
            tvStoreAddress.setText("请前往 “设置/应用程序” 打开位置权限");
        }

        // The empty state is hidden optimistically. Any reply with a null result turns it back on
        // in onHttpResponse.
        llNoContent.setVisibility(View.GONE);
        refreshDataFromServer();
    }

    private boolean hasLocationPermission() {
        // By De Morgan this is true when either fine or coarse location is granted.
        // checkPermissionAndOpenMap, by contrast, asks again unless both are granted.
        return !(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
    }
    @Override
    public void initView() {
        rvRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        mAdapter = new HomeQuickAdapter(context);
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRecyclerView.setAdapter(mAdapter);

        // The spinner is closed after 2000 ms whatever the replies do. With no network the request
        // is skipped and only a toast is shown.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                if (isNetworkConnected(context)) {
                    refreshDataFromServer();
                } else {
                    showLongToast("网络未连接，请检查您的网络");
                }
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });
        // Load-more refetches the same first pages as a refresh and closes its indicator at once,
        // without waiting for any reply.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshDataFromServer();
                refreshLayout.finishLoadMore();
            }
        });

        // The header is inflated against the RecyclerView with attachToRoot false, so it gets
        // suitable layout params, but it is placed by the adapter as its header view.
        header = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_tab_fragment_header, rvRecyclerView, false);
        banner = header.findViewById(R.id.banner);
        llFullContent = header.findViewById(R.id.ll_full_content);
        llNoContent = header.findViewById(R.id.ll_no_content);
        tvStoreName = header.findViewById(R.id.tv_store_name);
        tvStoreAddress = header.findViewById(R.id.tv_store_address);
        mAdapter.addHeaderView(header);
        mAdapter.openLoadAnimation();


        // The nested video list is hidden, and its adapter binds a fixed title to each row.
        RecyclerView rvContent = header.findViewById(R.id.recyclerView2);
        rvContent.setVisibility(View.GONE);
        rvContent.setAdapter(mVideoAdapter = new BaseRecyclerAdapter<Void>(R.layout.home_tab_video_list_item) {

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, Void model, int position) {
                TextView tvTitle = holder.itemView.findViewById(R.id.tv_video_title);
                tvTitle.setText("ceececeece");
            }

        });


    }

    private Collection<Void> initData2() {
        Void[] l = {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null};
        return Arrays.asList(l);
    }

    private void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Parallel arrays: index i in each array names the image, title, read count and clickable
     * frame of news slot i, so all four must stay the same length.
     */
    private int[] newsImageIds = {R.id.iv_news_image_1, R.id.iv_news_image_2, R.id.iv_news_image_3, R.id.iv_news_image_4};
    private int[] newsTitleIds = {R.id.tv_news_title_1, R.id.tv_news_title_2, R.id.tv_news_title_3, R.id.tv_news_title_4};

    private int[] newsReadIds = {R.id.tv_news_read_number_1, R.id.tv_news_read_number_2, R.id.tv_news_read_number_3, R.id.tv_news_read_number_4};
    private int[] newsViewIds = {R.id.rc_layout_1, R.id.rc_layout_2, R.id.rc_layout_3, R.id.rc_layout_4};

    /**
     * Fills at most four slots, in list order. With six news items only the first four show. With
     * two, slots 3 and 4 keep whatever they showed before. Each listener captures its own final
     * news item, so a tap opens that item's detail by id.
     */
    private void setNewsGrid(List<News> newsList) {
        int cnt = 0;
        for (final News news : newsList) {
            if (cnt >= newsViewIds.length) {
                break;
            }
            TextView tvTitle = header.findViewById(newsTitleIds[cnt]);
            tvTitle.setText(news.getTitle());
            TextView tvView = header.findViewById(newsReadIds[cnt]);
            tvView.setText(" " + news.getView_count() + " 人阅读");

            final ImageView ivNews = header.findViewById(newsImageIds[cnt]);


            // Loads the image as a bitmap and rounds its corners with radius 35 before setting it,
            // so the view shows nothing until the download completes.
            Glide.with(context)
                    .asBitmap()
                    .load(news.getImage1().getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            ivNews.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));

                        }
                    });

            header.findViewById(newsViewIds[cnt]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show news detail
                    toActivity(NewsActivity.createIntent(context, news.getId()));
                }
            });

            cnt++;
        }

    }

    /**
     * Shows only the first video. An empty list leaves the video shown before.
     */
    private void setVideoList(List<Video> videos) {
        if (videos.isEmpty()) {
            return;
        }
        final Video video = videos.get(0);
        TextView tvName = header.findViewById(R.id.tv_consultant_item_name);
        TextView tvDesc = header.findViewById(R.id.tv_consultant_item_title);
        tvName.setText(video.getName());
        tvDesc.setText(video.getDescription());
        final ImageView ivVideo = header.findViewById(R.id.iv_consultant_item_avatar);
        Glide.with(context)
                .asBitmap()
                .load(video.getThumbnail().getUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ivVideo.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));

                    }
                });

        // Each call replaces the listener on the single video card, so a tap always opens the most
        // recently shown video.
        header.findViewById(R.id.rc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(VideoActivity.createIntent(context, video.getId()));
            }
        });

    }

    @Override
    public void initEvent() {
        header.findViewById(R.id.ll_service_more).setOnClickListener(this);
        header.findViewById(R.id.ll_videos_more).setOnClickListener(this);
        header.findViewById(R.id.ll_news_more).setOnClickListener(this);
        header.findViewById(R.id.ll_university_more).setOnClickListener(this);
        header.findViewById(R.id.iv_store_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets isClickMap before the permission check. When a permission prompt is shown, the
            // following onResume sees the flag and retries opening the map.
            case R.id.iv_store_map:

                isClickMap = true;
                checkPermissionAndOpenMap();
                break;
            case R.id.ll_news_more:
                toActivity(NewsListActivity.createIntent(context, NewsListActivity.RANGE_ALL));
                break;
            case R.id.ll_service_more:
                toActivity(StoreListActivity.createIntent(context, StoreListActivity.RANGE_ALL));
                break;
            case R.id.ll_university_more:
                toActivity(UniversitiesListActivity.createIntent(context, UniversitiesListActivity.RANGE_ALL));
                break;
            case R.id.ll_videos_more:
                toActivity(VideosListActivity.createIntent(context, VideosListActivity.RANGE_ALL));
                break;
        }
    }

    public List<University> parseArray(String json) {
        return JSON.parseArray(json, University.class);
    }

    private BDLocation mCurrentBDLocation;

    /**
     * Scans every store and keeps the one with the smallest straight-line distance from the
     * current fix. The -1 marks that no distance has been seen yet, so the first store becomes the
     * starting candidate. A store location is text of the form "lat,lng", split at its last comma,
     * so "30.5,114.3" gives latitude 30.5 and longitude 114.3.
     */
    private void findNearStore() {
        try {
            if (mCurrentBDLocation != null) {
                if (mStoreList != null && mStoreList.size() > 0) {
                    double minDistance = -1;
                    double distance;

                    for (Store store : mStoreList) {
                        LatLng start = new LatLng(mCurrentBDLocation.getLatitude(), mCurrentBDLocation.getLongitude());
                        String loc = store.getLocation();
                        // A location without a comma makes substring throw. The catch below
                        // absorbs it, and the header text is then not updated on that pass.
                        Double lat = AppUtil.string2double(loc.substring(0, loc.lastIndexOf(',')));
                        Double lng = AppUtil.string2double(loc.substring(loc.lastIndexOf(',') + 1));
                        LatLng end = new LatLng(lat, lng);
                        distance = DistanceUtil.getDistance(start, end);
                        if (minDistance == -1) {
                            mNearStore = store;
                            minDistance = distance;//初始化
                        }
                        if (distance < minDistance) {
                            minDistance = distance;
                            mNearStore = store;

                        }

                        LogUtil.d("---------- start=" + start.toString() + " end=" + end.toString());
                        LogUtil.d("dis2=" + distance + " dis=" + minDistance + ", store=" + store.toString());
                    }
                    // mNearStore is never reset between scans, so it keeps the previous nearest
                    // store whenever a later scan sets none.
                    if (mNearStore != null) {
                        LogUtil.d("mNearStore=" + mNearStore.toString());
                        tvStoreName.setText(mNearStore.getName());
                        tvStoreAddress.setText(mNearStore.getAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isClickMap = false;

    private Store mNearStore = null;

    private static final int LOCATION_CODE = 1001;


    /**
     * Runtime permission checks apply only from API 23 (M). Below that, checkPermissionAndOpenMap
     * goes straight to the map.
     */
    public boolean showCheckPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    public void checkPermissionAndOpenMap() {
        if (showCheckPermissions()) {
            // Asks for both permissions when either one is missing, and tags the request with
            // LOCATION_CODE.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CODE);
            } else {
                openBaiduMap();
            }
        } else {
            openBaiduMap();
        }
    }

    private boolean isNeedOpenMap = false;

    /**
     * Clears isClickMap first, so a direct open from a tap is not repeated by the next onResume.
     * It does nothing unless both a location fix and a nearest store are known. The route starts
     * at the fix and ends at the store's parsed "lat,lng".
     */
    private void openBaiduMap() {
        isClickMap = false;
        if (mCurrentBDLocation != null && mNearStore != null) {

            LatLng start = new LatLng(mCurrentBDLocation.getLatitude(), mCurrentBDLocation.getLongitude());
            String loc = mNearStore.getLocation();
            Double lat = AppUtil.string2double(loc.substring(0, loc.lastIndexOf(',')));
            Double lng = AppUtil.string2double(loc.substring(loc.lastIndexOf(',') + 1));
            LatLng end = new LatLng(lat, lng);


            RouteParaOption para = new RouteParaOption()
                    .startPoint(start)
                    .endPoint(end);
            // Any exception from launching the driving route is caught and printed, and the tap
            // then has no visible effect.
            try {
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(para, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public List<Store> parseStoreArray(String json) {
        return JSON.parseArray(json, Store.class);
    }

    public List<News> parseNewsArray(String json) {
        return JSON.parseArray(json, News.class);
    }

    public List<Video> parseVideoArray(String json) {
        return JSON.parseArray(json, Video.class);
    }

    public List<WeBanner> parseBannerArray(String json) {
        return JSON.parseArray(json, WeBanner.class);
    }

    /**
     * These CacheCallBack methods describe the fragment's own University cache to the base class:
     * items keyed by id, group "range=0", at most 10 items.
     */
    @Override
    public Class<University> getCacheClass() {
        return University.class;
    }

    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(University item) {
        return item == null ? null : item.getId() + "";
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
        // A null result from any one of the five requests switches the whole header to the empty
        // state and clears the university list. A later successful reply for another code switches
        // the content back on.
        if (resultJson == null) {// 出错
            llNoContent.setVisibility(View.VISIBLE);
            llFullContent.setVisibility(View.GONE);

            mAdapter.replaceData(new ArrayList<University>());
            return;
        }
        llFullContent.setVisibility(View.VISIBLE);
        llNoContent.setVisibility(View.GONE);
        if (requestCode == CODE_BANNER) {
            if (banner != null) {
                //设置图片加载器
                banner.setImageLoader(new BannerImageLoader());
                //设置图片集合
                // The banner holds WeBanner objects, so BannerImageLoader receives each WeBanner
                // as its path.
                banner.setImages(parseBannerArray(resultJson));
                //设置轮播时间
                banner.setDelayTime(3000);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        showLongToast("点击了第" + position + "页");
                    }
                });
                banner.start();
            }
        } else if (requestCode == CODE_STORE) {
            // mStoreList is set before the location fix starts, because the fix callback reads it
            // in findNearStore. Without permission the list is still stored and cached, but no
            // nearest store is picked.
            mStoreList = parseStoreArray(resultJson);
            if (hasLocationPermission()) {
                startLocation();
            }
            mStoreCacheHelper.onLoadSucceed(0, mStoreList);
        } else if (requestCode == CODE_NEWS) {

            List<News> newsList = parseNewsArray(resultJson);
            setNewsGrid(newsList);

            mNewsCacheHelper.onLoadSucceed(0, newsList);
        } else if (requestCode == CODE_VIDEO) {
            List<Video> videoList = parseVideoArray(resultJson);
            setVideoList(videoList);
            mVideoCacheHelper.onLoadSucceed(0, videoList);
        } else if (requestCode == CODE_UNIVERSITY) {
            // This branch only runs for CODE_UNIVERSITY, which is 2004 and so positive. The page
            // therefore resolves to 0 and the warning is logged each time. The work runs inside
            // the Runnable handed to the base class runThread.
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int page = requestCode;
                    if (requestCode > 0) {
                        Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                        page = 0;
                    }
                    else {
                        page = -requestCode;
                    }
                    onResponse(page, parseArray(resultJson), e);
                }
            });
        }
    }

    /**
     * A null or empty list counts as a failure only when an exception came with it. An empty reply
     * with no error is still handed to onLoadSucceed as a successful load.
     */
    public void onResponse(final int page, final List<University> list, final Exception e) {

        if (list == null || list.isEmpty()) {
            if (e != null) {
                onLoadFailed(page, e);
                return;
            }
        }

        onLoadSucceed(page, list);
    }

    @Override
    public void setList(final List<University> list) {
        // Sorts the given list in place, newest updated_at first by string comparison. Items
        // with an empty timestamp come last.
        list.sort(new Comparator<University>() {
            @Override
            public int compare(University o1, University o2) {
                if (TextUtils.isEmpty(o1.getUpdated_at()) || TextUtils.isEmpty(o2.getUpdated_at())) {
                    return Boolean.compare(TextUtils.isEmpty(o1.getUpdated_at()), TextUtils.isEmpty(o2.getUpdated_at()));
                }
                return o2.getUpdated_at().compareTo(o1.getUpdated_at());
            }
        });
        // Keeps at most the first five entries after sorting. With seven universities, the five
        // latest by updated_at reach the adapter and the other two are dropped.
        List<University> firstFive = new ArrayList<>();
        for (University entry : list) {
            if (firstFive.size() >= 5) {
                break;
            }
            firstFive.add(entry);
        }
        mAdapter.replaceData(firstFive);
    }

    /**
     * Passes the page negated as the request code, so page 2 is sent with requestCode -2,
     * following the convention that onHttpResponse reverses with -requestCode.
     */
    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        HttpRequest.getUniversitiesList(0, page, -page, this);
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * whether the active network is available.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }


    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;

    private List<Store> mStoreList = null;

    /**
     * Creates and configures the client only on first use. Later calls restart the same client,
     * and the listener stops it again after each fix, so every call yields one location update.
     */
    private void startLocation() {
        if (mLocationClient == null) {
            initLocationOption();
        }
        mLocationClient.start();
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        /**
         * Stores the fix first, because both findNearStore and openBaiduMap read
         * mCurrentBDLocation. Stopping the client here turns the continuous notify mode set in
         * initLocationOption into a single fix per startLocation call.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            mCurrentBDLocation = location;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            location.getRadius();
            location.getCoorType();
            LogUtil.d(latitude + "," + longitude + ", errorCode=" + location.getLocType());

            mLocationClient.stop();

            findNearStore();
            // Set by onResume when a map tap came before a location or nearest store existed. The
            // map opens only if findNearStore found a store on this fix.
            if (isNeedOpenMap) {
                isNeedOpenMap = false;
                openBaiduMap();
            }

        }
    }

    /**
     * 初始化位置参数
     */
    private void initLocationOption() {
        // The client is built on the application context and lives until onDestroy stops it. Its
        // coordinates are later passed to DistanceUtil and to the route plan.
        mLocationClient = new LocationClient(WecareApplication.getInstance());
        mLocationListener = new MyLocationListener();
        //注册监听
        mLocationClient.registerLocationListener(mLocationListener);
        //配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 定位模式
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);
        option.setOpenAutoNotifyMode();

        //设置定位参数
        mLocationClient.setLocOption(option);
    }

    /**
     * Loads each banner image as a bitmap and applies center crop only when the bitmap arrives, so
     * every page stays empty until its own download finishes.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            Glide.with(HomeTabFragment.this.getContext())
                    .asBitmap()
                    .load(((WeBanner) path).getImage().getUrl())
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
    }
}
