/*
 * Shows guardian messages in a RecyclerView whose header holds a banner carousel and a section
 * that is shown only while there are messages. Every onCreateView asks for the "guardian" banner
 * list and for page 0 of messages. onResume then reloads for a logged-in user, or empties the list
 * for a logged-out one. Both kinds of reply arrive in onHttpResponse and are told apart by request
 * code. CODE_BANNER fills the banner. Any other code is turned back into a page number, and the
 * parsed list goes to onLoadSucceed or onLoadFailed. setList sorts the messages newest first and
 * switches between the header section and the empty-content view.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.GuardianMsgQuickAdapter;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.model.GuardianMessage;
import com.elranex.wecare.model.WeBanner;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.Comparator;
import java.util.List;

public class GuardianMessagesTabFragment extends WeBaseCompatFragment<GuardianMessage> implements OnHttpResponseListener {

    /**
     * Request code for banner replies. It is kept apart from list requests, whose codes are 0 or a
     * negated page.
     */
    public static final int CODE_BANNER = 2000;

    public static final int CODE_DATA_LIST = 123;

    private Banner banner;
    private GuardianMsgQuickAdapter mAdapter;
    /**
     * Header section taken from the header layout. It is made visible only when setList receives a
     * non-empty list.
     */
    LinearLayout llPartYear;
    LinearLayout llNoContent;

    public static GuardianMessagesTabFragment createInstance() {
        return new GuardianMessagesTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // view is null only the first time. A kept view skips layout, binding and setup, but the
        // two requests below are still sent on every call.
        if (view == null) {
            setContentView(R.layout.guardian_msg_tab_fragment);
            unbinder = ButterKnife.bind(this, view);
            initView();
            initData();
            initEvent();
        }

        HttpRequest.getBannerList("guardian", CODE_BANNER, this);

        // Page 0 of messages, range 0, request code 0.
        HttpRequest.getGuardianMessagesListByToken(
                WecareApplication.getInstance().getCurrentUserToken(),
                0, 0, 0, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView as well, so a logged-in user's first display sends the page-0
        // list request twice. When logged out, the adapter's data is emptied in place and the
        // empty-content view is shown.
        if (!WecareApplication.getInstance().isLoggedIn()) {
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();

            llPartYear.setVisibility(View.GONE);
            llNoContent.setVisibility(View.VISIBLE);
        } else {
            HttpRequest.getGuardianMessagesListByToken(
                    WecareApplication.getInstance().getCurrentUserToken(),
                    0, 0, 0, this);
        }
    }

    @Override
    public void initView() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        llNoContent = (LinearLayout)findViewById(R.id.ll_no_content);
        // The empty-content view starts visible and is hidden only once a non-empty list arrives.
        llNoContent.setVisibility(View.VISIBLE);

        mAdapter = new GuardianMsgQuickAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads page 0. The spinner is closed after a fixed 2000 ms,
                // whether or not the reply has come back by then.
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
                // Load-more ends at once with no more data, so no page beyond 0 is ever requested
                // from this list.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        });

        // Inflated with the RecyclerView as parent only for layout parameters (attach is false).
        // addHeaderView below puts it into the list.
        FrameLayout headerView = (FrameLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.guardian_msg_tab_fragment_header, recyclerView, false);

        // The banner and the header section are looked up in the header view, which is not yet
        // part of the fragment's own view tree.
        banner = headerView.findViewById(R.id.banner);
        llPartYear = headerView.findViewById(R.id.ll_part_year);

        mAdapter.addHeaderView(headerView);
        mAdapter.openLoadAnimation();


    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public List<GuardianMessage> parseArray(String json) {
        return JSON.parseArray(json, GuardianMessage.class);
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

        // Banner replies are applied directly here, while list replies go through runThread below.
        if (requestCode == CODE_BANNER) {
            if (banner != null) {
                // Each banner item is drawn by BannerImageLoader, slides change every 3000 ms, and
                // a tap shows a toast with the slide position.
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
        } else {
            // List replies are parsed on a worker thread. A positive request code is logged as a
            // warning and treated as page 0. Otherwise the page is the code negated, e.g. -2 gives
            // page 2.
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
                    final int page;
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

    public void onResponse(int page, List<GuardianMessage> list, Exception e) {
        // && binds tighter than ||, so this reads as (non-empty list) or (no exception). A null or
        // empty list with no exception therefore still goes to onLoadSucceed.
        if (list != null && !list.isEmpty() || e == null) {
            onLoadSucceed(page, list);
        } else {
            onLoadFailed(page, e);
        }
    }

    @Override
    public void setList(List<GuardianMessage> list) {
        // With a null or empty list, the rows are cleared, the header section is hidden and the
        // empty-content view is shown.
        if (list == null || list.size() <= 0) {
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();

            llPartYear.setVisibility(View.GONE);
            llNoContent.setVisibility(View.VISIBLE);
        } else {
            // newest first
            list.sort(new Comparator<GuardianMessage>() {
                @Override
                public int compare(GuardianMessage c1, GuardianMessage c2) {
                    // Timestamps are compared as strings, so the order is only chronological if
                    // their format sorts that way. Messages with an empty timestamp come last.
                    if (!TextUtils.isEmpty(c1.getTimestamp()) && !TextUtils.isEmpty(c2.getTimestamp()))
                        return c2.getTimestamp().compareTo(c1.getTimestamp());

                    // Reached when at least one timestamp is empty. Boolean.compare(false, true)
                    // is -1, so a message with a timestamp sorts before one without, and two empty
                    // ones compare as 0 and keep their order because List.sort is stable.
                    return Boolean.compare(TextUtils.isEmpty(c1.getTimestamp()), TextUtils.isEmpty(c2.getTimestamp()));
                }
            });

            // replaceData swaps out the whole data set, so each reply replaces whatever earlier
            // replies showed.
            mAdapter.replaceData(list); // refresh

            llPartYear.setVisibility(View.VISIBLE);
            llNoContent.setVisibility(View.GONE);
        }
    }

    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        // Same request as the initial load, but with the page and its negation as the request
        // code, e.g. page 1 is sent with code -1.
        HttpRequest.getGuardianMessagesListByToken(
                WecareApplication.getInstance().getCurrentUserToken(),
                0, page, -page, this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
    }

    /**
     * Each banner item arrives as an Object and is cast to WeBanner. This works because the
     * banner's images come from parseBannerArray.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, final ImageView imageView){
            // Glide loads the banner image URL as a bitmap using the fragment's context rather
            // than the context argument. The image view switches to center-crop only once the
            // bitmap is ready.
            Glide.with(getContext())
                    .asBitmap()
                    .load(((WeBanner)path).getImage().getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
    }

}
