/*
 * Lets a user pay for one product with WeChat Pay or Alipay, then hands the resulting order to
 * PayResultActivity. onCreate reads the product ID and consultation options from the intent, and
 * the product is loaded from CacheManager off the UI thread. The bottom button starts whichever
 * payment checkbox is ticked. Each payment path asks the server for a preorder, caches it in a
 * field and launches that channel's SDK. isStartedPayment and the cached preorders decide when the
 * order status is fetched: on the Alipay result message, or in onResume after the user returns
 * from WeChat.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.AlipayPreorder;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.model.PayResult;
import com.elranex.wecare.model.PaymentParams;
import com.elranex.wecare.model.Preorder;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 付款界面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
	private static final String TAG = "PayActivity";
	public static final int RANGE_ALL = 0;
	public static final int RANGE_RECOMMEND = 1;

	/**
	 * Sets only the range extra, so onCreate finds no INTENT_ID, keeps the product ID at 0 and
	 * finishes with an error unless the caller also adds that extra.
	 */
	static public Intent createIntent(final Context context, final int range) {
		return new Intent(context, PayActivity.class).putExtra(INTENT_RANGE, range);
	}

	static public Intent createIntent(final Context context, final long id) {
		return new Intent(context, PayActivity.class).putExtra("INTENT_ID", id);
	}

	/**
	 * Meant for consultation products: the price and option name are displayed exactly as given
	 * rather than computed from the product, and workTimeId is sent with the consultation order.
	 */
	static public Intent createIntent(final Context context, final long id, String price, String optionName, long workTimeId) {
		return new Intent(context, PayActivity.class).putExtra("INTENT_ID", id)
				.putExtra("INTENT_PRICE", price)
				.putExtra("INTENT_OPTION_NAME", optionName)
				.putExtra("INTENT_WORK_TIME_ID", workTimeId);
	}

	public static final String INTENT_RANGE = "INTENT_RANGE";

    // 微信支付 APP_ID
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final int SDK_PAY_FLAG = 1;

	private TextView mTvProductTitle;               // 产品名称
	private TextView mTvProductPrice;               // 产品价格
	private String mOptionPrice;                    // 咨询产品-价格
	private String mOptionName;                     // 咨询产品-规格名

	private IWXAPI api;
	private Product mProduct;
	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there; it receives the Alipay SDK result posted from the worker thread in toAlipay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the map returned by PayTask.payV2 in toAlipay.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						LogUtil.d("1, resultStatus=" + resultStatus);
					} else {
						LogUtil.d("0, resultStatus=" + resultStatus);
					}
					// The order is fetched whatever status was logged above, and any Alipay result
					// with a started payment leads to PayResultActivity, which shows the status
					// the server reports.
					if (isStartedPayment && mAlipayPreorder != null) {
						HttpRequest.getOrderByToken(WecareApplication.getInstance().getCurrentUserToken(), mAlipayPreorder.getId(), 123, new OnHttpResponseListener() {
							@Override
							public void onHttpResponse(int code, String resultJson, Exception exception) {
								LogUtil.d("resultJson=" + resultJson);
								if (resultJson == null) {
									return;
								}
								// The server returns a single JSON object, so it is wrapped in
								// brackets and parsed as a one-element list.
								List<Order> orderList = JSON.parseArray("[" + resultJson + "]", Order.class);
								if (orderList != null && orderList.get(0) != null) {
									LogUtil.d("getStatus=" + orderList.get(0).getStatus());
									final Order order = orderList.get(0);
									toPayResult(order);
								}
							}
						});
					}

					break;
				}
				default:
					break;
			}
		}
	};
	private int mRange = 0;

	List<CheckBox> checkBoxList = new ArrayList<>();
	private long mProductId = 0;                    // 产品ID
	private long mWorkTimeId = 0;                   // 咨询产品-可预约时间ID
    /**
     * Set once a payment SDK has been launched and cleared by toPayResult; while it is set,
     * onResume and the Alipay handler query the order status.
     */
    private boolean isStartedPayment = false;
    /**
     * Cached server preorders, one per channel; once filled, a repeated tap reuses it instead of
     * creating another order.
     */
    private Preorder mWxpayPreorder = null;
    private AlipayPreorder mAlipayPreorder = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity, this);
		intent = getIntent();
		mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // Registers with the WeChat app so the PayReq sent later in toWXPay can be delivered.
        api = WXAPIFactory.createWXAPI(PayActivity.this, WX_APP_ID);
        api.registerApp(WX_APP_ID);

		mProductId = intent.getLongExtra("INTENT_ID", mProductId);
        // With a missing or non-positive ID the screen closes before any view is bound or request
        // made.
        if (mProductId <= 0) { // 如果没有传入数据
            finishWithError("用户不存在！");
            return;
        }

		mWorkTimeId = intent.getLongExtra("INTENT_WORK_TIME_ID", 0);
		mOptionPrice = intent.getStringExtra("INTENT_PRICE");
		mOptionName = intent.getStringExtra("INTENT_OPTION_NAME");

		initView();
		initData();
		initEvent();
	}

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume isStartedPayment=" + isStartedPayment + ", mWxpayPreorder=" + mWxpayPreorder);
        // Returning from the WeChat app resumes this activity, so this is where a WeChat payment
        // is checked; only status 1 moves on, otherwise the screen stays and the next resume
        // checks again.
        if (isStartedPayment && mWxpayPreorder != null) {
            HttpRequest.getOrderByToken(WecareApplication.getInstance().getCurrentUserToken(), mWxpayPreorder.getId(), 123, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int code, String resultJson, Exception exception) {
                    LogUtil.d("resultJson=" + resultJson);
                    if (resultJson == null) {
                        return;
                    }
                    List<Order> orderList = JSON.parseArray("[" + resultJson + "]", Order.class);
                    if (orderList != null && orderList.get(0) != null) {
                        LogUtil.d("getStatus=" + orderList.get(0).getStatus());
                        final Order order = orderList.get(0);
                        if (order.getStatus() == 1) {
                            toPayResult(order);
                        }
                    }
                }
            });
        }
    }

    private void toPayResult(Order order) {
        // Cleared first so a later onResume does not query the order and open the result screen a
        // second time.
        isStartedPayment = false;
        toActivity(PayResultActivity.createIntent(context, order));
        finish();
    }

    @Override
	public void initView() {
		mTvProductTitle = findView(R.id.tv_product_name);
		mTvProductPrice = findView(R.id.tv_product_price);
		CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.checkbox_1);
		CheckBox checkBox2 = (CheckBox) view.findViewById(R.id.checkbox_2);
		checkBoxList.add(checkBox1);
		checkBoxList.add(checkBox2);
		// Each click unchecks every other box, so at most one payment method stays ticked;
		// clicking the ticked box clears it and leaves none.
		for (final CheckBox checkBox: checkBoxList) {
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (CheckBox checkBox: checkBoxList) {
						if (checkBox.equals(v)) {
							continue;
						}
						checkBox.setChecked(false);
					}
				}
			});
		}
	}

	@Override
	public void initData() {
        // The cache read runs on a worker thread; setProductView then switches to the UI thread
        // for the label updates.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                setProductView(CacheManager.getInstance().get(Product.class, mProductId + ""));
            }
        });
	}

	private void setProductView(Product product) {
		mProduct = product;
		// With no cached product the labels stay empty and isConsultant returns false, so payment
		// goes through the ordinary product order path.
		if (mProduct == null) {
			Log.w(TAG, "setProductView  mProduct == null >> mProduct = new User();");
			return;
		}

		runUiThread(new Runnable() {
			@Override
			public void run() {
				// Consultation products show the price and option name from the intent, not values
				// taken from the product.
				if (product.getType() == 11 || product.getType() == 12) { // 咨询产品
					mTvProductPrice.setText("¥" + mOptionPrice);
					mTvProductTitle.setText(product.getTitle() + " " + mOptionName);
				} else {
					// Discount is a percentage applied in integer arithmetic: price 199 with
					// discount 85 gives 199*85/100 = 169; a discount of 0 or 100 and above shows
					// the full price.
					if (product.getDiscount() > 0 && product.getDiscount() < 100) {
						int price = product.getPrice() * product.getDiscount() / 100;
						mTvProductPrice.setText("¥" + price);
					} else {
						mTvProductPrice.setText("¥" + product.getPrice());
					}
					mTvProductTitle.setText(product.getTitle());
				}
			}
		});
	}

	@Override
	public void initEvent() {
		findView(R.id.btn_bottom).setOnClickListener(this);
	}

	/**
	 * 在底部滑动接口调用
	 */
	@Override
	public void onDragBottom(boolean rightToLeft) {
		if (rightToLeft) {
			return;
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btn_bottom) {
			launchPay();
		}
	}

	private boolean isConsultant() {
		return mProduct != null && (mProduct.getType() == 11 || mProduct.getType() == 12);
	}

	/**
	 * Walks every checkbox and starts the payment for each ticked one; the checkbox listener keeps
	 * at most one ticked. A ticked box with an unknown ID is skipped and does not count as a
	 * choice.
	 */
	private void launchPay() {
		boolean isFind = false;
		for (CheckBox checkBox: checkBoxList) {
			if (checkBox.isChecked()) {
				switch (checkBox.getId()) {
					case R.id.checkbox_1:
						wxpay2();
						break;
					case R.id.checkbox_2:
						alipay2();
						break;
					default:
						continue;
				}
				isFind = true;
			}
		}
		if (!isFind) {
			showLongToast("请选择支付方式");
		}
	}

	private void wxpay2() {
		if (isConsultant()) {
            wxpayConsultant();
        } else {
            wxpay();
        }
	}

	private void wxpayConsultant() {
        if (mWxpayPreorder == null) {
            // The consultation order also carries the chosen work time ID; the WeChat paths pass 2
            // with request code 123, where the Alipay paths pass 1 with 125.
            HttpRequest.orderConsultantByToken(WecareApplication.getInstance().getCurrentUserToken(), mProductId, mWorkTimeId, 2, 123, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int code, String resultJson, Exception exception) {
                    // A null response returns early, leaving no preorder cached and the flag
                    // unset, so the next tap sends the order request again.
                    if (resultJson == null) {
                        return;
                    }
                    List<Preorder> preorderList = JSON.parseArray("[" + resultJson + "]", Preorder.class);
                    if (preorderList != null && preorderList.get(0) != null) {
                        mWxpayPreorder = preorderList.get(0);
                        toWXPay(mWxpayPreorder.getPaymentParams());
                        // The flag is set only after the WeChat request is sent, so onResume polls
                        // only once a payment has actually been launched.
                        isStartedPayment = true;
                    }
                }
            });
        } else {
            // Reuses the cached preorder and its payment params, so no second order is created for
            // a repeated tap.
            toWXPay(mWxpayPreorder.getPaymentParams());
            isStartedPayment = true;
        }
	}

	private void wxpay() {
        if (mWxpayPreorder == null) {
		HttpRequest.orderProductByToken(WecareApplication.getInstance().getCurrentUserToken(), mProductId, 2, 123, new OnHttpResponseListener() {
			@Override
			public void onHttpResponse(int code, String resultJson, Exception exception) {
				if (resultJson == null) {
					return;
				}
				List<Preorder> preorderList = JSON.parseArray("[" + resultJson + "]", Preorder.class);
				if (preorderList != null && preorderList.get(0) != null) {
					mWxpayPreorder = preorderList.get(0);
					toWXPay(mWxpayPreorder.getPaymentParams());
                    isStartedPayment = true;
				}
			}
		});
        } else {
            toWXPay(mWxpayPreorder.getPaymentParams());
            isStartedPayment = true;
        }
	}

	/**
	 * Builds the WeChat PayReq from the server's prepay ID, nonce, timestamp and sign, plus a
	 * fixed app ID, partner ID and package value; sendReq opens the WeChat app, and the result is
	 * picked up in onResume.
	 */
	private void toWXPay(PaymentParams paymentParams) {
		PayReq request = new PayReq();
		request.appId = WX_APP_ID;
		request.partnerId = "PARTNER_ID_PLACEHOLDER";
		request.prepayId = paymentParams.getPrepayid();
		request.packageValue = "Sign=WXPay";
		request.nonceStr = paymentParams.getNoncestr();
		request.timeStamp = paymentParams.getTimestamp();
		request.sign = paymentParams.getSign();
		api.sendReq(request);
	}

    private void alipay2() {
        if (isConsultant()) {
            alipayConsultant();
        } else {
            alipay();
        }
    }

    // 支付宝支付--咨询产品
    private void alipayConsultant() {
        if (mAlipayPreorder == null) {
            HttpRequest.orderConsultantByToken(WecareApplication.getInstance().getCurrentUserToken(), mProductId, mWorkTimeId, 1, 125, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int code, String resultJson, Exception exception) {
                    LogUtil.d("resultJson=" + resultJson);
                    if (resultJson == null) {
                        return;
                    }
                    // Same bracket wrapping as the WeChat path, but parsed as AlipayPreorder,
                    // whose payment params go straight to PayTask.
                    List<AlipayPreorder> preorderList = JSON.parseArray("[" + resultJson + "]", AlipayPreorder.class);
                    if (preorderList != null && preorderList.get(0) != null) {
                        mAlipayPreorder = preorderList.get(0);
                        toAlipay(mAlipayPreorder);
                        isStartedPayment = true;
                    }
                }
            });
        } else {
            toAlipay(mAlipayPreorder);
            isStartedPayment = true;
        }
    }

    // 支付宝支付--非咨询产品
    private void alipay() {
        if (mAlipayPreorder == null) {
            HttpRequest.orderProductByToken(WecareApplication.getInstance().getCurrentUserToken(), mProductId, 1, 125, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int code, String resultJson, Exception exception) {
                    LogUtil.d("resultJson=" + resultJson);
                    if (resultJson == null) {
                        return;
                    }
                    List<AlipayPreorder> preorderList = JSON.parseArray("[" + resultJson + "]", AlipayPreorder.class);
                    if (preorderList != null && preorderList.get(0) != null) {
                        mAlipayPreorder = preorderList.get(0);
                        toAlipay(mAlipayPreorder);
                        isStartedPayment = true;
                    }
                }
            });
        } else {
            toAlipay(mAlipayPreorder);
            isStartedPayment = true;
        }
    }

    // 支付宝跳转支付界面
    private void toAlipay(final AlipayPreorder alipayPreorder) {
        // payV2 blocks until the user leaves the Alipay screen, which is why it runs on its own
        // thread rather than the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);

                Map<String, String> result = alipay.payV2(alipayPreorder.getPaymentParams(), true);
                android.util.Log.i("msp", result.toString());

                // The result map goes back through mHandler so the order query and the move to the
                // result screen run on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
