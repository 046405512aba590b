/*
 * Shows the signed-in user's orders in a RecyclerView, narrowed to one page position by mapping
 * each order's status and process status to a page number. onCreateView builds the view and
 * adapter only once, but it requests every order with the current user token on each call. Replies
 * reach onHttpResponse, which turns the request code back into a page number and parses the JSON
 * inside runThread. onResponse then hands the page to the base class's onLoadFailed or
 * onLoadSucceed. setPagePosition must run before setList, because setList filters by the stored
 * position.
 */
package com.elranex.wecare.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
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
import java.util.List;

public class ProductsListFragment extends WeBaseCompatFragment<Order> implements OnHttpResponseListener {

    /**
     * Sent as the range argument of every orders request in this class.
     */
    public final static int RANGE_ALL = 0;

    //请求码都为非负数，负数用于静默加载
    public final static int CODE_BANNER = 2000;

    private OrderAdapter adapter;
    /**
     * Page position from setPagePosition: 0 shows every order, 1 to 5 show only orders whose
     * getOrderStatus equals it.
     */
    private int position;

    RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d("SmartPagerAdapter onCreateView="+position);
        // The layout, binding and init steps run only while view is still null, so later calls
        // reuse the first view; the orders request below has page 0 and request code 0, so its
        // reply is handled as page 0.
        if (view == null) {
            setContentView(R.layout.order_list_fragment);
            unbinder = ButterKnife.bind(this, view);
            initView();
            initData();
            initEvent();
        }
        //若是给默认加载的页面，初始化最好在此处，正常加载页面数据，这里记得先初始化view，后调用数据
        //例如下面：
        HttpRequest.getOrdersListByToken(WecareApplication.getInstance().getCurrentUserToken(), RANGE_ALL,
                0, 0, this);
        return view;
    }


    @Override
    public void initView() {
        LogUtil.d("SmartPagerAdapter InitView="+position);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // setList and onLoadMore use this adapter, so initView must run before them.
        adapter = new OrderAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // This position is the clicked adapter row, which hides the page position field.
                toast("---position---" + position);
            }
        });
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {

            }

            @Override
            public void onMoreClick() {

            }
        });

    }

    private void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * Runs inside the runThread task of onHttpResponse.
     */
    public List<Order> parseArray(String json) {
        return JSON.parseArray(json, Order.class);
    }

    /**
     * This only closes the refresh after 2000 ms and clears the no-more flag; it sends no request.
     */
    public void onRefresh(final RefreshLayout layout) {
        layout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.finishRefresh();
                layout.resetNoMoreData();
            }
        }, 2000);
    }

    public void onLoadMore(final RefreshLayout layout) {
        layout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 2000 ms, more than 60 items (for example 61) ends loading for good, while
                // 60 or fewer just closes this load.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    layout.finishLoadMoreWithNoMoreData();
                } else {
                    layout.finishLoadMore();
                }
            }
        }, 2000);
    }

    /**
     * Only stores the position; the rows already shown are not refiltered until the next setList.
     */
    public void setPagePosition(int position) {
        LogUtil.d("SmartPagerAdapter setPagePosition="+position);
        this.position=position;
    }

    @Override
    public void setList(List<Order> list) {
        //在此处更新页面数据
        LogUtil.d("SmartPagerAdapter setList="+position);
        List<Order> targetList = new ArrayList<>();
        // A reply holds all the orders (the request sends no page), so it replaces the rows.
        // Orders that map to 0 appear only on page 0.
        adapter.clear();
        // For example, position 3 keeps only orders with status 1 and process status 0.
        if (position>0) {
            for (Order order : list) {
                int targetStatus = getOrderStatus(order);
                if (targetStatus == position) {
                    targetList.add(order);
                }
            }
            adapter.addAll(targetList);
        } else {
            adapter.addAll(list);
        }
    }

    //根据订单状态和处理状态计算所属的页面位置，0表示不属于任何页面
    private int getOrderStatus(Order order) {
        // Starts at 0, so any combination not matched below belongs to no page, for example status
        // 1 with process status 2.
        int status = 0;
        int orderStatus = order.getStatus();
        int processStatus = order.getProcess_status();
        if (orderStatus == 0) {
            status = 1;
        } else if (orderStatus == 1) {
            if (processStatus == -1) {
                status = 2;
            } else if (processStatus == 0) {
                status = 3;
            } else if (processStatus == 1) {
                status = 4;
            }
        } else if (orderStatus == 2) {
            // Statuses 2 and 3 share page 5.
            status = 5;
        } else if (orderStatus == 3) {
            status = 5;
        }
        return status;
    }


    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        // The request code is the negated page, so onHttpResponse can recover the page from it;
        // page 0 gives code 0.
        HttpRequest.getOrdersListByToken(WecareApplication.getInstance().getCurrentUserToken(),
                RANGE_ALL, page, -page, this);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A null body is dropped even when e is set, so onLoadFailed is never reached for it.
        if (resultJson == null) {
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                int page;
                // A positive code cannot carry a page and falls back to page 0; a code of -3 gives
                // page 3.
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

    /**
     * 请求结果回调
     */
    public void onResponse(final int page, List<Order> list, final Exception e) {
        // A call counts as failed only when the list is null or empty and an exception is present;
        // an empty list without an exception still counts as a success.
        if ((list == null || list.isEmpty()) && e != null) {
            onLoadFailed(page, e);
        } else {
            onLoadSucceed(page, list);
        }
    }
}
