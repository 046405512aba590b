/*
 * Shows an about screen that displays the installed app's version and wires three rows to actions.
 * One row starts Bugly's Beta upgrade check. The other two open the privacy policy and the user
 * agreement in WebViewActivity. onCreate calls initView, initData and initEvent in that order, so
 * the version text view is bound before it is filled.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.ui.WebViewActivity;
import com.elranex.library.util.DownloadUtil;
import com.elranex.wecare.R;
import com.tencent.bugly.beta.Beta;

import java.io.File;

public class WecareAboutActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "WecareAboutActivity";

	/**获取启动这个Activity的Intent
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, WecareAboutActivity.class);
	}

	/**
	 * Bound in initView. loadAppInfo writes into it afterwards, so it must not run before
	 * initView.
	 */
	TextView appInfoTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wecare_about_activity);


		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		appInfoTv = (TextView) findViewById(R.id.tv_app_info);
	}

	@Override
	public void initData() {
		loadAppInfo();
	}


	private void loadAppInfo(){
		try {
			StringBuilder builder = new StringBuilder();
			// The text is "版本号 " plus versionName, a dot and versionCode. For example, name 1.2
			// and code 5 show "版本号 1.2.5". Any exception is only printed, and the view keeps its
			// layout text.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			int versionCode = info.versionCode;
			String versionName = info.versionName;

			builder.append("版本号 ").append(versionName).append(".").append(versionCode);

			appInfoTv.setText(builder);
		} catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 下载App
	 */
	private void downloadApp(){
		showProgressDialog("正在下载...");
		// The download runs on a separate thread named TAG plus the method name. The progress
		// dialog is closed before the downloaded file is opened.
		runThread(TAG + "downloadApp", new Runnable() {
			public void run() {
				String filename ="OSSLibraryDemo";
				// 这里的下载路径，可以在自己服务器上放一个最新安卓apk
				String url = "http://files.cnblogs.com/files/demouser/OSSLibraryDemoApp.apk";
				// 下载函数

				File apkFile = DownloadUtil.downLoadFile(context,filename, ".apk", url);
				// 下载完成后关闭提示
				dismissProgressDialog();
				DownloadUtil.openFile(context,apkFile);

			}
		});
	}

	@Override
	public void initEvent() {
		findView(R.id.ll_check_upgrade).setOnClickListener(this);
		findView(R.id.ll_privacy_policy).setOnClickListener(this);
		findView(R.id.ll_user_agreement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// 实现检测版本更新，然后弹Dialog提示用户更新或不更新
			case R.id.ll_check_upgrade:
				Beta.checkUpgrade();
				break;

			// 跳转隐私政策页面
			case R.id.ll_privacy_policy:
				// WebViewActivity receives a single-space title together with the page address.
				toActivity(WebViewActivity.createIntent(context,  " ", "http://vendor.example/private.html"));
				break;
			// 跳转用户协议页面
			case R.id.ll_user_agreement:
				toActivity(WebViewActivity.createIntent(context,  " ", "http://vendor.example/services.html"));
				break;
			// Clicks on any other view id fall through with no effect.
			default:
		}
	}
}
