/*
 * Shows one URL in a WebView under a title bar. onCreate calls initView, initData and initEvent in
 * that order, because initData configures the WebView that initView looked up. A title passed in
 * the intent stays for good; when it is blank, each page title the WebView reports replaces the
 * shown title. Back presses go back through the WebView's history before leaving, and onDestroy
 * destroys the WebView.
 */
package com.elranex.library.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.StringUtil;
import com.elranex.wecare.R;

/**
 * 网页：标题为 INTENT_TITLE（为空白时用网页的标题），在 WebView 中打开 INTENT_URL，返回键先后退网页
 */
public class WebViewActivity extends BaseActivity {

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_URL = "INTENT_URL";

    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(INTENT_TITLE, title)
                .putExtra(INTENT_URL, url);
    }

    private WebView wvWebView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_web_view_activity);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        wvWebView = findView(R.id.library_wvWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        title = intent.getStringExtra(INTENT_TITLE);
        tvBaseTitle.setText(StringUtil.getTrimedString(title));

        wvWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        wvWebView.setWebViewClient(new WebViewClient());
        wvWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // This reads the title field on every callback, so a non-blank intent title is
                // never overwritten by a page title.
                if (StringUtil.isNotEmpty(title, true) == false) {
                    tvBaseTitle.setText(StringUtil.getTrimedString(pageTitle));
                }
            }
        });
        String url = intent.getStringExtra(INTENT_URL);
        // A null or whitespace-only URL ends the screen with an error before anything is loaded.
        if (StringUtil.isNotEmpty(url, true) == false) {
            finishWithError(getString(R.string.library_bad_url));
            return;
        }
        wvWebView.loadUrl(url.trim());
    }

    @Override
    public void initEvent() {
        findView(R.id.library_tvWebViewReturn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (wvWebView != null && wvWebView.canGoBack()) {
            wvWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (wvWebView != null) {
            // Setting the field to null after destroy makes any later onBackPressed skip the
            // history check and fall through to super.
            wvWebView.destroy();
            wvWebView = null;
        }
        super.onDestroy();
    }
}
