/*
 * Product screen with a banner carousel and a header row of five tabs that filter products by
 * type. onCreateView builds the views once, with the cache hooks, header and tab listeners. On
 * every call it then requests the banners under CODE_BANNER and the first product page. Banner
 * replies are applied directly to the Banner view; list replies are parsed inside runThread and go
 * to onResponse and then to the base class. setList keeps the full list in mDataList and shows
 * type 1, and each tab click refilters mDataList into the adapter.
 */
package com.elranex.wecare.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.ProductsQuickAdapter;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.model.Product;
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

public class ProductsTabFragment extends WeBaseCompatFragment<Product> implements OnHttpResponseListener, View.OnClickListener,CacheCallBack<Product> {

    /**
     * Never changed here, so the cache group is always "range=0".
     */
    private int mRange = 0;

    //请求码都为非负数，负数用于静默加载
    public final static int CODE_DATA_LIST = 123;
    /**
     * onHttpResponse sends replies with this code to the banner and every other code to the
     * product list.
     */
    public final static int CODE_BANNER = 2000;

    /**
     * Full, unfiltered list from the last setList; the tabs filter this list, so a tab clicked
     * before any setList shows no rows.
     */
    private List<Product> mDataList = new ArrayList<>();
    private Banner banner;
    private ProductsQuickAdapter mAdapter;

    /**
     * Last type given to setListDataByType.
     */
    private int position;

    /**
     * Inflated in initView and holds the banner and the five tabs; initEvent, setListDataByType
     * and setList all look up tabs in it.
     */
    FrameLayout header;

    public static ProductsTabFragment createInstance() {
        return new ProductsTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call builds the view. initCache(this) runs before initView so that this
        // class's cache hooks are in place.
        if (view == null) {
            setContentView(R.layout.products_tab_fragment);
            unbinder = ButterKnife.bind(this, view);
            initCache(this);
            initView();
            initData();
            initEvent();
        }
        //若是给默认加载的页面，初始化最好在此处，正常加载页面数据，这里记得先初始化view，后调用数据
        //例如下面：
        HttpRequest.getBannerList("product",CODE_BANNER,this);
        // Page 0 with request code 0, the same request getListAsync(0) sends.
        HttpRequest.getProductList(0,0,0, this);
        return view;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mAdapter = new ProductsQuickAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout layout) {
                // Requests page 0 again, but the refresh closes after 2000 ms whether or not a
                // reply has arrived.
                getListAsync(0);
                layout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout.finishRefresh();
                    }
                }, 2000);

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Loading more is ended at once, so these listeners never fetch past page 0.
                layout.finishLoadMoreWithNoMoreData();
            }
        });

        // The RecyclerView is passed as parent only for layout parameters; the header is attached
        // by addHeaderView.
        header = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.products_tab_fragment_header, recyclerView, false);
        banner = header.findViewById(R.id.banner);
        mAdapter.addHeaderView(header);
        mAdapter.openLoadAnimation();
        // Tab 0 starts selected to match setList, which shows type 1.
        header.findViewById(R.id.llBottomTabTab0).setSelected(true);
    }
    private void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
    @Override
    public void initData() {
        
    }

    @Override
    public void initEvent() {
        header.findViewById(R.id.llBottomTabTab0).setOnClickListener(this);
        header.findViewById(R.id.llBottomTabTab1).setOnClickListener(this);
        header.findViewById(R.id.llBottomTabTab2).setOnClickListener(this);
        header.findViewById(R.id.llBottomTabTab3).setOnClickListener(this);
        header.findViewById(R.id.llBottomTabTab4).setOnClickListener(this);
    }
    /**
     * Clears all five tab selections first; the caller reselects the clicked tab afterwards. A
     * positive position shows no rows until setList has filled mDataList. Position 0 or less
     * leaves the shown rows unchanged.
     */
    private void setListDataByType(int position){
        header.findViewById(R.id.llBottomTabTab0).setSelected(false);
        header.findViewById(R.id.llBottomTabTab1).setSelected(false);
        header.findViewById(R.id.llBottomTabTab2).setSelected(false);
        header.findViewById(R.id.llBottomTabTab3).setSelected(false);
        header.findViewById(R.id.llBottomTabTab4).setSelected(false);
        this.position=position;
        List<Product> targetList = new ArrayList<>();
        if (position>0) {
            for (Product p : mDataList) {
                int type = p.getType();
                if (type == position) {
                    targetList.add(p);
                }
            }
            // For example, with mDataList types 1, 2, 1 and position 1, two rows remain.
            mAdapter.replaceData(targetList);
        }
    }

    @Override
    public void onClick(View view) {
        // Tab n filters by type n + 1. setListDataByType clears every tab first, so the clicked
        // view must be reselected after it.
        switch (view.getId()) {
            case R.id.llBottomTabTab0:
                setListDataByType(1);
                view.setSelected(true);
                break;
            case R.id.llBottomTabTab1:
                setListDataByType(2);
                view.setSelected(true);
                break;
            case R.id.llBottomTabTab2:
                setListDataByType(3);
                view.setSelected(true);
                break;
            case R.id.llBottomTabTab3:
                setListDataByType(4);
                view.setSelected(true);
                break;
            case R.id.llBottomTabTab4:
                setListDataByType(5);
                view.setSelected(true);
                break;
        }
    }

    @Override
    public Class<Product> getCacheClass() {
        return Product.class;
    }
    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    /**
     * 获取子类缓存，一般是PK_ID即可
     */
    @Override
    public String getCacheId(Product t) {
        // A null product yields a null id; otherwise the id is turned into a string.
        return t == null ? null : t.getId() + "";
    }
    public List<Product> parseArray(String json) {
        return JSON.parseArray(json, Product.class);
    }

    public List<WeBanner> parseBannerArray(String json) {
        return JSON.parseArray(json, WeBanner.class);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A failed banner reply is dropped; a failed list reply goes on to onResponse with its
        // exception.
        if (resultJson == null && requestCode == CODE_BANNER) {
            return;
        }

        // The banner branch runs on the calling thread, not through runThread.
        if (requestCode == CODE_BANNER) {
            LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
            // The banner is null until initView has run.
            if (banner != null) {
                banner.setImageLoader(new BannerImageLoader());
                banner.setImages(parseBannerArray(resultJson));
                //设置轮播时间
                banner.setDelayTime(3000);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        toast("点击了第"+position+"页");
                    }
                });
                //开始调用的方法，启动轮播图。
                banner.start();
            }
        } else {
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int page;
                    // Same mapping as getListAsync: code -page gives page, and a positive code
                    // falls back to page 0.
                    if (requestCode > 0) {
                        page = 0;
                        Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    } else {
                        page = -requestCode;
                    }

                    onResponse(page, parseArray(resultJson), e);
                }
            });
        }
    }

    /**
     * 请求结果回调
     */
    public void onResponse(final int page, List<Product> list, final Exception e) {
        // Failure means no rows plus an exception; an empty list without an exception is passed on
        // as a success.
        if ((list == null || list.isEmpty()) && e != null) {
            onLoadFailed(page, e);
        } else {
            onLoadSucceed(page, list);
        }
    }

    /**
     * Draws one banner slide: the item is cast to WeBanner, as parseBannerArray produced, and its
     * image URL is loaded as a Bitmap with the fragment's context.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object item, ImageView imageView) {
            Glide.with(ProductsTabFragment.this.getContext())                           // 传入Context
                    .asBitmap()//仅仅加载bitmap
                    .load(((WeBanner) item).getImage().getUrl())  // 加载网络图片
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,  //注意这里resource也是 Bitmap 对象（因为上面用了asBitmap()）
                                                    Transition<? super Bitmap> transition) {
                            // The bitmap is set only when Glide reports it ready, and it is
                            // center-cropped to fill the slide.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
    }

    @Override
    public void setList(List<Product> list) {
        // Stores the given list itself, then shows type 1 and reselects tab 0, so any tab chosen
        // earlier is reset.
        mDataList=list;
        setListDataByType(1);
        header.findViewById(R.id.llBottomTabTab0).setSelected(true);
    }

    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        // Sends request code -page so onHttpResponse can recover the page; page 0 gives code 0,
        // the same as the first request.
        HttpRequest.getProductList(0, page, -page, this);
    }

}
