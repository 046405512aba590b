/*
 * Shows the user's orders in a RecyclerView. The position given to setPagePosition selects which
 * orders appear. The order list is requested once, when the view is first built. The reply comes
 * back through onHttpResponse, which turns the request code into a page and passes the parsed
 * orders to onLoadSucceed or onLoadFailed. setList sorts the orders newest first, clears the
 * adapter, and adds either all orders or only those whose derived status equals the position, so
 * the position must be set before the reply arrives for the filter to apply. onRefresh and
 * onLoadMore only close the refresh layout's indicators after a delay and send no request.
 */
package com.elranex.wecare.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.OrderAdapter;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OrdersListFragment extends WeBaseCompatFragment<Order> implements OnHttpResponseListener {

    public static final int RANGE_ALL = 0;

    public static final int CODE_BANNER = 2000;


    private OrderAdapter adapter;

    RecyclerView recyclerView;

    /**
     * 0 by default, which shows every order. Values 1 to 5 pick one status from getOrderStatus.
     */
    private int position;

    public OrdersListFragment() {
    }


    //生命周期/初始化<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("SmartPagerAdapter onCreateView=" + position);

        // Only a first call, with view still null, builds and binds the layout. Later calls return
        // the same view unchanged.
        if (view == null) {
            setContentView(R.layout.order_list_fragment);
            unbinder = ButterKnife.bind(this, view);

            initView();
            initData();
            initEvent();

            // Asked once, with the view: a reused view keeps its list.
            HttpRequest.getOrdersListByToken(
                WecareApplication.getInstance().getCurrentUserToken(), RANGE_ALL, 0, 0, this);
        }

        return view;
    }

    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new OrderAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public List<Order> parseArray(String json) {
        return JSON.parseArray(json, Order.class);
    }

    public void onRefresh(final RefreshLayout refreshlayout) {
        // Refreshing sends no request. After 2000 ms it ends the refresh and resets the
        // no-more-data state, so load-more can fire again.
        refreshlayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {

                refreshlayout.finishRefresh();
                refreshlayout.resetNoMoreData();

            }
        }, 2000);
    }

    public void onLoadMore(final RefreshLayout refreshlayout) {
        refreshlayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With 61 or more rows, load-more stops for good. At 60 rows or fewer it just
                // finishes, and in either case nothing is loaded.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    refreshlayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                } else {
                    refreshlayout.finishLoadMore();
                }
            }
        }, 2000);
    }

    public void setPagePosition(int position) {
        LogUtil.d("SmartPagerAdapter setPagePosition=" + position);

        // Only stored here. It takes effect in the next setList call.
        this.position = position;
    }

    @Override
    public void setList(List<Order> list) {
        LogUtil.d("SmartPagerAdapter setList=" + position);

        // newest first
        list.sort(new Comparator<Order>() {
            @Override
            public int compare(Order c1, Order c2) {
                // created_at values are compared as strings. Orders with an empty value come last.
                if (!TextUtils.isEmpty(c1.getCreated_at()) && !TextUtils.isEmpty(c2.getCreated_at()))
                    return c2.getCreated_at().compareTo(c1.getCreated_at());

                // Reached when at least one created_at is empty. Boolean.compare(false, true) is
                // -1, so an order with a date sorts before one without, and two empty ones compare
                // as 0 and keep their order because List.sort is stable.
                return Boolean.compare(TextUtils.isEmpty(c1.getCreated_at()), TextUtils.isEmpty(c2.getCreated_at()));
            }
        });

        // a reply holds all the orders (the request sends no page), so it replaces the rows
        adapter.clear();

        // a page position above 0 shows only the orders with that status
        if (position > 0) {
            // For example, position 3 keeps only orders with status 1 and process status 0.
            List<Order> filterOrders = new ArrayList<Order>();
            for (Order order : list) {
                if (getOrderStatus(order) == position)
                    filterOrders.add(order);
            }

            adapter.addAll(filterOrders);
        } else {
            adapter.addAll(list);
        }
    }

    /**
     * Maps the two server fields to a tab status. Status 0 gives 1. Status 1 with process status
     * -1, 0 or 1 gives 2, 3 or 4. Status 2 or 3 gives 5. Every other combination stays 0, which
     * matches no positive position, so such orders show only at position 0.
     */
    private int getOrderStatus(Order order) {
        int status = 0; // 0-all orders

        int orderStatus = order.getStatus();
        int orderProcessStatus = order.getProcess_status();
        if (orderStatus == 0) {
            status = 1;
        } else if (orderStatus == 1) {
            if (orderProcessStatus == -1) status = 2;
            else if (orderProcessStatus == 0) status = 3;
            else if (orderProcessStatus == 1) status = 4;
        } else if (orderStatus == 2) {
            status = 5;
        } else if (orderStatus == 3) {
            status = 5;
        }

        return status;
    }

    @Override
    public void getListAsync(final int page) {
        LogUtil.d("****getListAsync page=" + page);

        // Sends the page negated as the request code, e.g. page 2 with code -2. The first load in
        // onCreateView uses page 0 and code 0.
        HttpRequest.getOrdersListByToken(
                WecareApplication.getInstance().getCurrentUserToken(),
                RANGE_ALL, page, -page, this);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A null reply ends here, so a request that returns no body reaches neither onLoadSucceed
        // nor onLoadFailed.
        if (resultJson == null) {
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                final int page;
                // A positive code is logged and treated as page 0. Otherwise the code is negated,
                // e.g. -1 gives page 1.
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

    public void onResponse(int page, List<Order> list, Exception e) {
        // && binds tighter than ||, so a null or empty list with no exception still counts as
        // success.
        if (list != null && !list.isEmpty() || e == null) {
            onLoadSucceed(page, list);
        } else {
            onLoadFailed(page, e);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
