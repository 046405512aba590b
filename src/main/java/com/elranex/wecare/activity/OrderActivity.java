/*
 * Shows six tabs of order lists in a ViewPager tied to a TabLayout, and sends pull-to-refresh and
 * load-more gestures from one shared SmartRefreshLayout to the fragment of the tab on screen. The
 * range and the starting tab come from intent extras set by createIntent, and the status extra is
 * used as the pager position. A request made through getListAsync carries the negated page number
 * as its request code, and onHttpResponse turns it back into a page before parsing the JSON on a
 * worker thread and reporting success or failure to the base class. ButterKnife must bind the
 * views before initView runs, because initView uses them.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.base.BaseHttpActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.OrdersListFragment;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

public class OrderActivity extends BaseHttpActivity<Order>
		implements OnHttpResponseListener, OnRefreshListener, OnLoadMoreListener {

	public static final String INTENT_RANGE = "INTENT_RANGE";
	public static final String INTENT_STATUS = "INTENT_STATUS";

	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;

	private static final String TAG = "OrderListActivity";

	/**
	 * The status value becomes the index of the first tab shown, so it should match one of the six
	 * Item positions (0 to 5).
	 */
	public static Intent createIntent(Context context, int range, int status) {
		return new Intent(context, OrderActivity.class).putExtra(INTENT_RANGE, range).putExtra(INTENT_STATUS, status);
	}

	/**
	 * These views are set by OrderActivity_ViewBinding, so they must not be private or final.
	 */
	SmartRefreshLayout refreshLayout;

	TabLayout tableLayout;

	ViewPager viewPager;

	private int mRange = RANGE_ALL;

	/**
	 * This is read only as the starting pager position, an index into Item.
	 */
	private int mCurrentPageOrderStatus = 0;

	/**
	 * The adapter is kept so the refresh gestures can reach its fragments array.
	 */
	private SmartPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		ButterKnife.bind(this);
		intent = getIntent();
		// If the extra is missing, the range stays RANGE_ALL.
		mRange = intent.getIntExtra(INTENT_RANGE, mRange);
		mCurrentPageOrderStatus = intent.getIntExtra(INTENT_STATUS, 0);
		this.initView();
		this.initData();
		this.initEvent();

	}

	@Override
	public void initView() {
		viewPager.setAdapter(mAdapter = new SmartPagerAdapter(context.getSupportFragmentManager(), Item.values()));
		// The current item is set before setupWithViewPager so that the tab strip starts with that
		// same tab selected.
		viewPager.setCurrentItem(mCurrentPageOrderStatus);

		// With true, the tabs are rebuilt whenever the adapter reports a data change.
		tableLayout.setupWithViewPager(viewPager, true);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		// Both gestures come to the activity, which forwards them to the current tab's fragment.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
	}

	@Override
	public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
		// A null result is a failed load of the page sent as -requestCode.
		if (resultJson == null) {  // 返回结果为空
			onLoadFailed(-requestCode, e);
			return;
		}
		runThread(TAG + ": onHttpResponse", new Runnable() {
			@Override
			public void run() {
				int page;
				// For example, getListAsync(2) sends the request code -2, which gives page 2. A
				// positive code is logged as a warning and treated as page 0.
				if (requestCode > 0) {
					Log.w(TAG, "requestCode > 0, \u5e94\u8be5\u7528BaseListFragment#getListAsync(int page)\u4e2d\u7684page\u7684\u8d1f\u6570\u4f5c\u4e3arequestCode!");
					page = 0;
				} else {
					page = -requestCode;
				}
				onResponse(page, parseArray(resultJson), e);
			}
		});
	}

	public void onResponse(int page, List<Order> list, Exception e) {
		// && binds tighter than ||, so the load counts as a success when the list is non-empty or
		// when e is null. An empty list with no exception succeeds, while a null list with an
		// exception fails.
		if (list != null && list.isEmpty() == false || e == null) {
			onLoadSucceed(page, list);
		} else {
			onLoadFailed(page, e);
		}
	}

	@Override
	public void setList(List<Order> list) {
		// This only ends the refresh animation; the list is not stored or shown here.
		refreshLayout.finishRefresh();
	}

	@Override
	public void getListAsync(int page) {
		// The request code is -page so that onHttpResponse can recover the page, and mRange is
		// sent as the range filter.
		HttpRequest.getOrdersListByToken(WecareApplication.getInstance().getCurrentUserToken(), mRange, page, -page, this);
	}

	public List<Order> parseArray(String json) {
		return JSON.parseArray(json, Order.class);
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		// This needs the current page's slot to be filled already by instantiateItem or getItem;
		// an empty slot is null.
		mAdapter.fragments[viewPager.getCurrentItem()].onLoadMore(refreshLayout);
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		mAdapter.fragments[viewPager.getCurrentItem()].onRefresh(refreshLayout);
	}

	/**
	 * The order of the constants sets the page positions 0 to 5, and each one names a string
	 * resource for its tab title.
	 */
	public enum Item {
		TAB_1(R.string.order_tab_title_1, OrdersListFragment.class),
		TAB_2(R.string.order_tab_title_2, OrdersListFragment.class),
		TAB_3(R.string.order_tab_title_3, OrdersListFragment.class),
		TAB_4(R.string.order_tab_title_4, OrdersListFragment.class),
		TAB_5(R.string.order_tab_title_5, OrdersListFragment.class),
		TAB_6(R.string.order_tab_title_6, OrdersListFragment.class);

		public int nameResId;

		public Class<? extends Fragment> clazz;

		Item(int nameResId, Class<? extends Fragment> clazz) {
			this.nameResId = nameResId;
			this.clazz = clazz;
		}
	}

	private class SmartPagerAdapter extends FragmentPagerAdapter {

		/**
		 * The fragments are indexed by pager position, so refresh gestures can find the fragment
		 * on screen.
		 */
		private final OrdersListFragment[] fragments;

		private final Item[] items;

		SmartPagerAdapter(FragmentManager fm, Item... items) {
			super(fm);
			this.items = items;
			this.fragments = new OrdersListFragment[items.length];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(items[position].nameResId);
		}

		// A recreated pager finds its restored fragments without calling getItem: keep those too.
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			fragments[position] = (OrdersListFragment) super.instantiateItem(container, position);
			return fragments[position];
		}

		@Override
		public Fragment getItem(int position) {
			LogUtil.d("SmartPagerAdapter getItem position=" + position);
			// A new fragment is made only when the slot is empty, so each position keeps one
			// fragment. setPagePosition tells that fragment which tab it is.
			if (fragments[position] == null) {
				LogUtil.d("SmartPagerAdapter getItem position2=" + position);
				fragments[position] = new OrdersListFragment();
				fragments[position].setPagePosition(position);
			}
			return fragments[position];
		}
	}
}
