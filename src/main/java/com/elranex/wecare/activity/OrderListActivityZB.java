/*
 * Shows one paged list of orders for a single range, built on the library's BaseHttpListActivity,
 * which calls getListAsync, parseArray and setList as pages load. It also implements
 * CacheCallBack, which keeps up to 10 orders cached per range group. onCreate reads the range,
 * registers the cache, runs the init steps and then starts an automatic refresh for the first
 * load. A bottom drag that does not go right to left closes the screen.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.OrderAdapterZB;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.List;

public class OrderListActivityZB extends BaseHttpListActivity<Order, ListView, OrderAdapterZB>
		implements OnBottomDragListener, CacheCallBack<Order> {

	public static final String INTENT_RANGE = "INTENT_RANGE";

	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;

	private static final String TAG = "OrderListActivity";

	public static Intent createIntent(Context context, int range) {
		return new Intent(context, OrderListActivityZB.class).putExtra(INTENT_RANGE, range);
	}

	private int mRange = RANGE_ALL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing this registers the activity for the bottom-drag callbacks handled in
		// onDragBottom.
		setContentView(R.layout.order_list_activity, this);
		intent = getIntent();

		mRange = intent.getIntExtra(INTENT_RANGE, mRange);
		// The cache callback is registered before autoRefresh below starts the first load.
		initCache(this);

		this.initView();
		this.initData();
		this.initEvent();
		// This starts the refresh programmatically, so the first page loads without a user
		// gesture.
		srlBaseHttpList.autoRefresh();
	}

	@Override
	public void initView() {
		super.initView();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initEvent() {
		super.initEvent();
	}

	@Override
	public void getListAsync(int page) {
		// As in OrderActivity, the request code is the negated page, so page 3 is sent with code
		// -3.
		HttpRequest.getOrdersListByToken(WecareApplication.getInstance().getCurrentUserToken(), mRange, page, -page, this);
	}

	@Override
	public void setList(final List<Order> list) {
		// The callback covers both building the adapter and filling it with the new list.
		setList(new AdapterCallBack<OrderAdapterZB>() {

			@Override
			public OrderAdapterZB createAdapter() {
				return new OrderAdapterZB(context);
			}

			@Override
			public void refreshAdapter() {
				adapter.refresh(list);
			}

		});
	}

	@Override
	public List<Order> parseArray(String json) {
		return JSON.parseArray(json, Order.class);
	}

	@Override
	public Class<Order> getCacheClass() {
		return Order.class;
	}

	@Override
	public String getCacheGroup() {
		// Each range gets its own group; for example, mRange 1 gives "range=1", so the ranges do
		// not share cached orders.
		return "range=" + mRange;
	}

	@Override
	public int getCacheCount() {
		return 10;
	}

	@Override
	public String getCacheId(Order order) {
		// The order id is turned into a string key, and a null order gives a null id.
		return order == null ? null : "" + order.getId();
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// Right-to-left drags are ignored; only the other direction calls finish.
		if (rightToLeft) {
			return;
		}
		finish();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, final long id) {
		// A click on an item is only logged; nothing opens.
		LogUtil.d(TAG + " onItemClick id " + id);
	}
}
