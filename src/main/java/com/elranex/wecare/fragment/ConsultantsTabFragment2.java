/*
 * Shows consultants inside a ViewPager that sits under an ad banner in a nested scroll view, with
 * pull-to-refresh around the layout. The Butter Knife binding supplies the views; initView then
 * wires the scroll listener and the pager, and initEvent makes this fragment the refresh and
 * load-more listener. Each onCreateView requests the banner and page 0 of the list. Replies enter
 * onHttpResponse: a null body ends as a failure for list codes and is dropped for the banner.
 * Parsed lists reach setList, which forwards them to the pager's first page and ends the refresh.
 */
package com.elranex.wecare.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.ComFragmentAdapter;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.model.WeBanner;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.ScreenUtil;
import com.elranex.wecare.util.StatusBarUtil;
import com.elranex.wecare.view.JudgeNestedScrollView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.SmartUtil;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**家政顾问V2
 * A simple {@link Fragment} subclass.
 */
public class ConsultantsTabFragment2 extends WeBaseCompatFragment<Consultant> implements OnHttpResponseListener,
        OnRefreshListener, OnLoadMoreListener {
    public static final String TAG = ConsultantsTabFragment2.class.getSimpleName();
    /**
     * Request code for the banner; every other code that reaches onHttpResponse is handled as a
     * list reply.
     */
    public static final int CODE_BANNER = 2000;
    public static final int CODE_DATA_LIST=123;

    /**
     * These four views are written by the binding class, so they cannot be private, and they are
     * nulled on unbind.
     */
    Banner banner;
    SmartRefreshLayout refreshLayout;
    ViewPager viewPager;
    JudgeNestedScrollView nestedScrollView;

    /**
     * Status bar height in px, filled once the pager has been laid out; onScrollChange compares
     * the pager's screen top against it.
     */
    int toolBarPositionY = 0;
    private int mOffset = 0;
    /**
     * Scroll offset clamped to 170 dp, updated only while the previously recorded offset is below
     * that limit.
     */
    private int mScrollY = 0;

    /**
     * Pages of the ViewPager; setList casts the first entry to ConsultantsListFragment.
     */
    List<Fragment> fragments = new ArrayList<>();

    public ConsultantsTabFragment2() {
    }

    public static ConsultantsTabFragment2 createInstance(){
        return new ConsultantsTabFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        if (this.view==null){
            setContentView(R.layout.consultant_tab_fragment2);

            // Binding fills the four view fields and the two click handlers, so it must run before
            // initView, which uses them.
            unbinder= ButterKnife.bind(this, view);

            initView();
            initData();
            initEvent();
        }

        //load the banner of ads
        HttpRequest.getBannerList("consultant", CODE_BANNER, this);//加载广告

        //load the list of consultant
        HttpRequest.getConsultantList(0, 0, 0, this);

        return this.view;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void initView() {
        StatusBarUtil.immersive(context);

        // Posted so it runs after the current layout pass instead of during initView.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                dealWithViewPager();
            }
        });

        //联动滚动视图监听器，实现显示/隐藏标题栏
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener(){
            // 170 dp in px, for example 510 px at 3x density.
            final int h = SmartUtil.dp2px(170);
            // Keeps the RGB of white and clears the alpha byte: 0xFFFFFFFF & 0x00FFFFFF gives
            // 0x00FFFFFF.
            final int color = ContextCompat.getColor(context, R.color.white) & 0x00ffffff;
            int lastScrollY = 0;

            //滚动视图联动时回调
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                /*
                 * 标题栏(IndicatorTitle)是否显示判断
                 * onScrollChange调用时根据IndicatorTitle的当前y轴坐标判断是否越过背景图像区显示伸出
                 */
                int[] location=new int[2];
                viewPager.getLocationOnScreen(location);
                // Worked: with a 72 px status bar, a pager top at 60 px stops the scroll view,
                // while a top at 300 px lets it scroll.
                int yPosition=location[1];
                Log.i(TAG, "onScrollChange: Indicator.getLocation=("+location[0]+", "+location[1]+") , yPosition="+yPosition+", toolBarPositionY="+toolBarPositionY);
                if (yPosition < toolBarPositionY) {//如果"标题栏"即将要越出"背景图像区"
                    nestedScrollView.setNeedScroll(false);//阻止联动视图滚动
                    Log.i(TAG, "onScrollChange: IndicatorTitle VISIBLE, nestedScrollView Scroll " + false + " X");
                }else{
                    nestedScrollView.setNeedScroll(true);//否则允许联动视图滚动
                    Log.i(TAG, "onScrollChange: IndicatorTitle GONE, nestedScrollView Scroll " + true + " V");
                }

                /**
                 * 交集标题缓慢浮现判断
                 */
                if (lastScrollY < h) {//若滚动式的上次Y坐标<170dp
                    scrollY=Math.min(h, scrollY);//获得滚动后的Y坐标，优先返回较小值
                    mScrollY = scrollY > h ? h : scrollY;//若越过170dp则强制修正为170dp，否则使用原值
                }
                // With h at 510, a scroll to 600 sets mScrollY and lastScrollY to 510; the next
                // call skips the update and records the raw value, say 300, and the call after
                // that updates mScrollY again.
                lastScrollY = scrollY;
            }
        });

        // Uses the activity's fragment manager; getFragments appends a new list page on each call,
        // so it runs only once here under the view==null guard.
        viewPager.setAdapter(new ComFragmentAdapter(context.getSupportFragmentManager(), getFragments()));

        viewPager.setOffscreenPageLimit(0);
    }

    private void dealWithViewPager() {
        toolBarPositionY = StatusBarUtil.getStatusBarHeight(getContext());
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        // Worked: a 1920 px screen with a 72 px status bar gives a 1849 px pager, filling the
        // screen below the status bar plus one pixel.
        layoutParams.height = ScreenUtil.getScreenHeightPx(context)-toolBarPositionY+1;
        viewPager.setLayoutParams(layoutParams);
    }

    private List<Fragment> getFragments() {
        if(fragments!=null)
        fragments.add(ConsultantsListFragment.getInstance());
        return fragments;
    }


    /**
     * Click target for view_report and view_store, wired by the binding class; each shows a toast
     * with the view's name.
     */
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.view_report:
                toast("view_report");
                break;

            case R.id.view_store:
                toast("view_store");
                break;

        }
    }

    private void toast(String s){
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }

    @Override
    public void setList(List<Consultant> list) {
        ((ConsultantsListFragment)(fragments.get(0))).setList(list);
        refreshLayout.finishRefresh();
    }

    public List<Consultant> parseArray(String json) {
        return JSON.parseArray(json, Consultant.class);
    }
    public List<WeBanner> parseBannerArray(String json) {
        return JSON.parseArray(json, WeBanner.class);
    }

    @Override
    public void getListAsync(int page) {
        com.elranex.wecare.util.LogUtil.d("****getListAsync page=" + page);
        // -page becomes the request code, so onHttpResponse reads page 2 back from code -2.
        HttpRequest.getConsultantList(0, page, -page, this);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Delegates to the base class's no-argument onRefresh.
        onRefresh();
    }

    /**
     * No page is requested and finishLoadMore is not called here.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        if(resultJson==null){
            // A failed list reply is reported and ends the refresh, as a loaded list does.
            if (requestCode != CODE_BANNER) {
                // The page is recovered by negation, so a failed refresh with code 0 reports page
                // 0 and code -2 reports page 2.
                onLoadFailed(-requestCode, e);
                refreshLayout.finishRefresh();
            }
            return;
        }
        //加载banner广告
        if (requestCode == CODE_BANNER) {
            com.elranex.wecare.util.LogUtil.d("requestCode "+requestCode+", resultJson="+resultJson);
            // A new loader and image list replace any previous set, and start runs the banner with
            // a 3000 ms interval.
            banner.setImageLoader(new BannerImageLoader());
            banner.setImages(parseBannerArray(resultJson));
            banner.setDelayTime(3000);
            banner.start();
        }
        //服务人员 加载
        else{
            // Any non-banner code with a body is parsed and dispatched inside the base class's
            // runThread.
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int page;
                    // A positive code such as 123 is treated as page 0 with a warning; code 0 or
                    // below gives the negated page.
                    if (requestCode > 0) {
                        page = 0;
                        com.elranex.library.util.Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    } else {
                        page = -requestCode;
                    }
                    onResponse(page, parseArray(resultJson), e);
                }
            });
        }
    }

    public void onResponse(int page, List<Consultant> list,Exception e) {
        // Failure is reported only when the list is null or empty and an exception is present;
        // otherwise the list, even a null or empty one, goes to onLoadSucceed.
        if (list == null || list.isEmpty() ) {
            if (e != null) {//加载出错(服务器返回报错,例如HTTP 500)
                onLoadFailed(page, e);
                return;
            }
        }
        onLoadSucceed(page, list);
    }

    private class BannerImageLoader extends ImageLoader{

        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            // Each path is a WeBanner; the fragment's context loads its image URL as a bitmap, and
            // center-crop is applied only when the bitmap arrives.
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
