/*
 * Shows the outcome of a payment. createIntent packs an order's title, price and status into a
 * Bundle, onCreate reads it back, and setProductView renders them into the labels and the result
 * icon. The screen closes on its bottom button or on a left-to-right drag, and at once with an
 * error if the bundle extra is missing.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.model.Order;

/**
 * 付款结果界面
 */
public class PayResultActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
	private static final String TAG = "PayResultActivity";

    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_PRICE = "KEY_PRICE";
    private static final String KEY_STATUS = "KEY_STATUS";                              // 0 -- 失败， 1 -- 成功

	/**
	 * Copies only the three fields this screen shows, so the Order object itself is not put in the
	 * intent; the price is stored as a float.
	 */
	public static Intent createIntent(final Context context, final Order order) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, order.getTitle());
        bundle.putFloat(KEY_PRICE, order.getPrice());
        bundle.putInt(KEY_STATUS, order.getStatus());
		return new Intent(context, PayResultActivity.class).putExtra("INTENT_PAY_RESULT", bundle);
	}

	private Bundle mOrderBundle;

	private TextView mTvProductTitle;
	private TextView mTvProductPrice;
	private TextView mTvPayResult;                  // 显示支付结果
	private ImageView mIvPayResultIcon;             // 支付结果图标
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result_activity, this);
		intent = getIntent();
		mOrderBundle = intent.getBundleExtra("INTENT_PAY_RESULT");
        // Only a missing bundle is rejected; a bundle lacking a key yields Bundle defaults of null
        // title, 0.0 price and status 0, which is shown as a failure.
        if (mOrderBundle == null) { // 如果没有传入数据
            finishWithError("用户不存在！");
            return;
        }

		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		mTvProductTitle = findView(R.id.tv_product_name);
        mTvProductPrice = findView(R.id.tv_order_price);
        mTvPayResult = findView(R.id.tv_pay_result);
        mIvPayResultIcon = findView(R.id.iv_result_icon);
	}

    @Override
    public void initData() {
        setProductView(mOrderBundle);
    }

	private void setProductView(Bundle bundle) {
        mOrderBundle = bundle;
		if (mOrderBundle == null) {
			Log.w(TAG, "setProductView  mOrderBundle == null >> mOrderBundle = new User();");
			return;
		}

		runUiThread(new Runnable() {
			@Override
			public void run() {
		        mTvProductTitle.setText(mOrderBundle.getString(KEY_TITLE));
				// Float formatting applies, so a price of 100 shows as "¥ 100.0" and 99.5 as "¥
				// 99.5".
				mTvProductPrice.setText("¥ " + mOrderBundle.getFloat(KEY_PRICE));
                int status = mOrderBundle.getInt(KEY_STATUS);
                // Status 0 and 1 set both text and icon; any other value shows "完成" and leaves the
                // layout's default icon in place.
                if (status == 0) {
                    mTvPayResult.setText("支付失败");
                    mIvPayResultIcon.setImageResource(R.drawable.failure_icon);
                } else if (status == 1) {
                    mTvPayResult.setText("支付成功");
                    mIvPayResultIcon.setImageResource(R.drawable.success_icon);
                } else {
                    mTvPayResult.setText("完成");
                }
			}
		});
	}

	@Override
	public void initEvent() {
		// The button with this ID is the only click target and simply closes the screen in
		// onClick.
		findView(R.id.btnDemoThreadPoolDefault).setOnClickListener(this);
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// A right-to-left drag is ignored; a left-to-right one finishes the activity.
		if (rightToLeft) {
			return;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
        if (id == R.id.btnDemoThreadPoolDefault) {
            finish();
        }
	}
}
