/*
 * Runs phone-and-SMS-code sign-in. Tapping the code button checks the phone number and the
 * network, then requests a code and starts a 60-second countdown on a Timer that relabels the
 * button; the response fills mSmsCode and isRegisteredUser. Tapping login compares the typed code
 * with mSmsCode and then either logs in by SMS code or registers a new account. Every login or
 * register reply reaches onHttpResponse, which saves the authentication and then fetches user info
 * by token. When that second reply arrives, the assessment and guardian flags are merged into the
 * stored account and the screen closes.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpFullResponseListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Authentication;
import com.elranex.wecare.model.HttpResponse;
import com.elranex.wecare.model.SmsCode;
import com.elranex.wecare.model.UserAccount;
import com.elranex.wecare.util.AppUtil;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 登录页
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener,
		OnHttpResponseListener {

	private static final String TAG = "PayResultActivity";

	private TextView mTvProductTitle;
	private TextView mTvProductPrice;
	private TextView mTvPayResult;
	private ImageView mIvProductDetailPicture;
	private EditText mEtAccountPhone;
	private EditText mEtSmsCode;

	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_PRICE = "KEY_PRICE";
	private static final String KEY_STATUS = "KEY_STATUS";

	public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity, this);
		intent = this.getIntent();
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		mTvProductTitle = (TextView) findView(R.id.tv_product_name);
		mTvProductPrice = (TextView) findView(R.id.tv_order_price);
		mTvPayResult = (TextView) findView(R.id.tv_pay_result);
		mIvProductDetailPicture = (ImageView) findView(R.id.iv_result_icon);
		mEtAccountPhone = (EditText) findView(R.id.et_account_phone);
		mEtSmsCode = (EditText) findView(R.id.et_sms_code);
		tvGetSmsCode =	 (TextView) findViewById(R.id.tv_get_sms_code);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initEvent() {
		findView(R.id.tv_get_sms_code).setOnClickListener(this);
		findView(R.id.btn_login).setOnClickListener(this);
	}

	/**
	 * Only a left-to-right bottom drag acts, closing the screen; a right-to-left drag is ignored.
	 */
	@Override
	public void onDragBottom(boolean rightToLeft) {
		if (rightToLeft) {
			// 从右往左滑
		} else {
			// 从左往右滑
			finish();
		}
	}

	/**
	 * Routes the two buttons bound in initEvent: the login button and the get-code text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.tv_get_sms_code:
				getSmsCode();
				break;
			default:
				break;
		}
	}

	/**
	 * Countdown state: -1 means idle, and 0 to 60 means a countdown is running and further code
	 * requests are blocked.
	 */
	private int mCount = -1;
	/**
	 * Last code response from the server; login compares against it, and registration clears it so
	 * each code is used for one registration.
	 */
	SmsCode mSmsCode = null;
	/**
	 * Set from the code response: true when it carries a non-empty uid, which sends login down the
	 * SMS-login path instead of registration.
	 */
	boolean isRegisteredUser = false;
	TextView tvGetSmsCode;

	/**
	 * The phone checks run here before the countdown state is touched, so an invalid number never
	 * starts or blocks the timer.
	 */
	private void getSmsCode() {
		// 验证手机号码
		String accountPhone = mEtAccountPhone.getText().toString();
		if (TextUtils.isEmpty(accountPhone)) {
			showLongToast("请输入手机号");
			return;
		}
		if (accountPhone.length() != 11) {
			showLongToast("请输入有效的手机号");
			return;
		}

		// 网络连接情况
		boolean isNetConn;
		isNetConn = isNetworkConnected(this);
		if (!isNetConn) {
			showLongToast("网络未连接，请检查您的网络");
			return;
		}

		// 计时器
		if (mCount >= 0 && mCount <= 60) {
			LogUtil.d("mCount " + mCount + "click!!!");
			return;
		}
		// 获取验证码
		getLoginSmsCode();
		// This toast appears right after the request is issued, without waiting for its result.
		showLongToast("请查收短信验证码");

		// 计时器开始
		mCount = 0;
		mTimer = new Timer(true);// 新建一个定时器
		TimerTask task = new TimerTask() {
			public void run() {
				mCount += 1;
				if (mCount == 60) {
					LogUtil.d("mCount " + mCount + ", ==60");
					setCodeText("获取验证码 ");
					mTimer.cancel();
					mCount = -1;
				} else {
					setCodeText("" + (60 - mCount) + "秒后重新获取");
					LogUtil.d("mCount " + mCount + ", ");
				}
			}
		};
		mTimer.schedule(task, 0, 1000);// 每1000ms执行一次
		setCodeText("" + (60 - mCount) + "秒后重新获取");
	}

	/**
	 * The TimerTask runs on the Timer's own thread, so label changes are posted to the UI thread.
	 */
	private void setCodeText(final String text) {
		runUiThread(new Runnable() {
			@Override
			public void run() {
				tvGetSmsCode.setText(text);
			}
		});
	}

	/**
	 * Requests a code with type 2 and request code 123. The body is wrapped in brackets so
	 * JSON.parseArray reads the single JSON object as a one-element list.
	 */
	private void getLoginSmsCode() {
		// 验证手机号码
		String accountPhone = mEtAccountPhone.getText().toString();
		if (TextUtils.isEmpty(accountPhone)) {
			showLongToast("请输入手机号");
			return;
		}
		if (accountPhone.length() != 11) {
			showLongToast("请输入有效的手机号");
			return;
		}

		// 获取验证码
		HttpRequest.getSmsCode(2, accountPhone, 123, new OnHttpFullResponseListener() {
			@Override
			public void onHttpResponse(final int requestCode, final okhttp3.Response okHttpResponse, Exception e) {
				// A null response means no reply was received; the user sees a failure toast and
				// the state is left unchanged.
				if (okHttpResponse == null) {
					showLongToast("获取验证码失败");
					return;
				}
				try {
					if (okHttpResponse.isSuccessful()) {
						String resultJson = "[" + okHttpResponse.body().string() + "]";
						List<SmsCode> list = JSON.parseArray(resultJson, SmsCode.class);
						if (list != null && list.get(0) != null) {
							mSmsCode = list.get(0);
							if (!TextUtils.isEmpty(mSmsCode.getUid())) {
								isRegisteredUser = true;
							} else {
								isRegisteredUser = false;
							}
						}
					} else {
						String resultJson = "[" + okHttpResponse.body().string() + "]";
						List<HttpResponse> list = JSON.parseArray(resultJson, HttpResponse.class);
						if (list != null && list.get(0) != null) {
							HttpResponse res = list.get(0);
							showLongToast("未注册 SmsCode "+res.getMessage());
						}
					}
				} catch (IOException ioe) {
					LogUtil.e(ioe.toString());
				}
			}
		});
	}

	private void getSmsCode(int type, String accountPhone) {
		HttpRequest.getSmsCode(type, accountPhone, 123, new OnHttpFullResponseListener() {
			@Override
			public void onHttpResponse(final int requestCode, final okhttp3.Response okHttpResponse, Exception e) {
				try {
					if (okHttpResponse.isSuccessful()) {
						String resultJson = "[" + okHttpResponse.body().string() + "]";
						List<SmsCode> list = JSON.parseArray(resultJson, SmsCode.class);
						if (list != null && list.get(0) != null) {
							mSmsCode = list.get(0);
							showLongToast("注册 SmsCode "+mSmsCode.getCode()+", type "+mSmsCode.getType());
							LogUtil.d("SmsCode " + mSmsCode.getCode()+", type "+mSmsCode.getType());
							if (mSmsCode != null) {
								mSmsCode.getType();
							}
						}
					} else {
						String resultJson = "[" + okHttpResponse.body().string() + "]";
						List<HttpResponse> list = JSON.parseArray(resultJson, HttpResponse.class);
						if (list != null && list.get(0) != null) {
							HttpResponse res = list.get(0);
						}
					}
				} catch (IOException ioe) {
					LogUtil.e(ioe.toString());
				}
			}
		});
	}

	/**
	 * Checks run in order: phone present and 11 characters, code present and 4 characters, a code
	 * response received, and the typed code matching it. The first failing check shows a toast and
	 * stops.
	 */
	private void login() {

		// 验证手机号码
		String accountPhone = mEtAccountPhone.getText().toString();
		String smsCode = mEtSmsCode.getText().toString();
		if (TextUtils.isEmpty(accountPhone)) {
			showLongToast("请输入手机号");
			return;
		}
		if (accountPhone.length() != 11) {
			showLongToast("请输入有效的手机号");
			return;
		}

		if (TextUtils.isEmpty(smsCode)) {
			showLongToast("请输入验证码");
			return;
		}
		if (smsCode.length() != 4) {
			showLongToast("请输入有效的验证码");
			return;
		}

		// 尚未收到验证码
		if (mSmsCode == null) {
			showLongToast("您输入的验证码不正确，请重新获取验证码");
			return;
		}

		// 验证码 与收到的短信不一致
		int inputSmsCode = AppUtil.string2int(smsCode);
		if (inputSmsCode != mSmsCode.getCode()) {
			showLongToast("您输入的验证码不正确，请重新获取验证码");
			return;
		}

		if (isRegisteredUser) {
			loginBySmsCode(accountPhone, mSmsCode);
		} else {
			registerAndLoginByDefault(accountPhone, mSmsCode);
		}
	}

	/**
	 * Builds the registration from the phone. For "13812345678" the nickname is "用户 138****5678";
	 * substring(7) yields the last four digits because login has already required 11 characters.
	 * The password is a random UUID, so this account signs in by SMS code.
	 */
	private void registerAndLoginByDefault(String accountPhone, SmsCode smsCode) {
		String nickname = "用户 " + accountPhone.substring(0, 3) + "****" +accountPhone.substring(7);
		String verification = String.valueOf(smsCode.getCode());
		int smsCodeId = (int) smsCode.getId();
		String sex = "m";
		String phone = accountPhone;
		String password = UUID.randomUUID().toString();
		int requestCode = CODE_REGISTER_BY_DEFAULT;

		HttpRequest.register(nickname, verification, smsCodeId, sex, phone, password, requestCode, this);
		// Clearing the code means a repeated tap on login fails the null check until a new code is
		// fetched.
		mSmsCode = null;
	}

	/**
	 * Sends the phone, code and code id; the reply arrives in onHttpResponse under
	 * CODE_LOGIN_BY_SMS_CODE.
	 */
	private void loginBySmsCode(String phone, SmsCode smsCode) {
		int requestCode = CODE_LOGIN_BY_SMS_CODE;
		int smsCodeId = (int) smsCode.getId();
		String verification = String.valueOf(smsCode.getCode());
		HttpRequest.loginBySmsCode(phone, verification, smsCodeId, requestCode, this);
	}

	private void loginByPassword(String phone, String password) {
		phone = "13900000000";
		password = "YOUR_PASSWORD";
		int requestCode = CODE_LOGIN_BY_PASSWORD;
		HttpRequest.loginByPassword(phone, password, requestCode, this);
	}

	/**
	 * Request codes that onHttpResponse uses to tell apart replies arriving through this single
	 * listener.
	 */
	public static final int CODE_LOGIN_BY_SMS_CODE = 1001;
	public static final int CODE_LOGIN_BY_PASSWORD = 1002;
	public static final int CODE_REGISTER_BY_DEFAULT = 1003;
	public static final int CODE_USER_INFO = 1004;

	private Timer mTimer;

	/**
	 * Besides closing the screen, stops any running countdown and resets mCount to idle.
	 */
	private void finishActivity() {
		finish();
		if (mTimer != null) {
			mTimer.cancel();
		}
		mCount = -1;
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so the Timer thread does not keep posting label updates after the
		// screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 检测是否连接网络
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns false for a null context or when there is no active network; otherwise returns
		// whether the active network is available.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
		// A null body is treated as failure for every request code, including the user-info
		// request.
		if (resultJson == null) {
			showLongToast("登录失败");
			return;
		}
		LogUtil.d("resultJson=" + resultJson);
		String jsonArray = "[" + resultJson + "]";

		switch (requestCode) {
			case CODE_LOGIN_BY_SMS_CODE:
			case CODE_LOGIN_BY_PASSWORD:
			case CODE_REGISTER_BY_DEFAULT:
				// All three sign-in paths return an authentication that is parsed the same way.
				// Saving it must come first, because the follow-up user-info call reads the token
				// from the saved user.
				List<Authentication> authenticationList = JSON.parseArray(jsonArray, Authentication.class);
				if (authenticationList != null && authenticationList.get(0) != null) {
					Authentication authentication = authenticationList.get(0);
					// 保存当前登录用户信息
					WecareApplication.getInstance().saveCurrentUser(authentication);
					HttpRequest.getUserInfoByToken(WecareApplication.getInstance().getCurrentUserToken(),
							CODE_USER_INFO, this);
				}
				break;
			case CODE_USER_INFO:
				// Only the assessment and guardian flags are copied into the stored account; the
				// screen closes only after this save.
				List<UserAccount> userAccountList = JSON.parseArray(jsonArray, UserAccount.class);
				if (userAccountList != null && userAccountList.get(0) != null) {
					UserAccount userAccount = userAccountList.get(0);
					UserAccount currentUserAccount = WecareApplication.getInstance().getCurrentUserAccount();
					currentUserAccount.setAssessment(userAccount.isAssessment());
					currentUserAccount.setGuardian(userAccount.isGuardian());
					// 保存当前用户信息
					WecareApplication.getInstance().saveCurrentUserAccount(currentUserAccount);

					finishActivity();
				}
				break;
		}
	}

}
