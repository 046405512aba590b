/*
 * Shows a service declaration whose text holds two tappable phrases, each opening a web page in
 * WebViewActivity. The bottom button accepts: it sets RESULT_OK with a "RESULT_STATUS" extra of
 * "completed" and closes the page. A left-to-right bottom drag closes the page with no result.
 * onCreate runs initView, initData and initEvent in that order, and initData does nothing.
 */
package com.elranex.wecare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.ui.WebViewActivity;
import com.elranex.wecare.R;

/**
 页面名称：小管家服务
 类名：DeclarationActivity
 页面功能：提供小管家服务声明
 */
public class DeclarationActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    private TextView mTvContent;

    /**
     * Builds the explicit intent for this page; the result set in onClick only reaches a caller
     * that started the page for a result.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, DeclarationActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.declaration_activity, this);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvContent = (TextView) findViewById(R.id.tv_content);
        String text1 = "欢迎使用留学小管家！我们将通过";
        String text2 = "《留学小管家服务协议》";
        String text3 = "《隐私政策》";
        String text4 = "帮助您了解我们收集、使用和共享个人信息的情况，了解您的相关权利。为了向你提供相应服务，我们需要申请以下这些权限。\n" +
                "\n" +
                "位置：帮您寻找和导航到离您最近的门店。\n" +
                "存储：访问本地存储的应用数据。\n" +
                "相机：您可以拍照上传咨询时所需的照片。\n" +
                "\n" +
                "您可以在系统的“设置”中查看和管理以上授权。如您同意，请点击下方按钮以接受我们的服务。";
        // The span offsets below follow this exact concatenation order. text1 is 15 chars and
        // text2 is 11, so the agreement link covers 15 to 26. The single-char "和" sits at 26, so
        // the privacy link covers 27 to 33, end exclusive. Rewording a piece moves the offsets on
        // its own, but adding text between pieces means the +1 must change too.
        String str = text1 + text2 + "和" + text3 + text4;
        // 服务协议链接范围
        final int start2 = text1.length();
        final int end2 = start2 + text2.length();
        // 隐私政策链接范围（跳过“和”）
        final int start3 = start2 + text2.length() + 1;
        final int end3 = start3 + text3.length();

        // Overriding updateDrawState draws the phrase in blue with no underline instead of the
        // default link style; onClick opens the agreement page with a one-space title.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                toActivity(WebViewActivity.createIntent(context, " ", "http://app-host.example/services.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                toActivity(WebViewActivity.createIntent(context, " ", "http://app-host.example/private.html"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(clickableSpan1, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvContent.setText(spannableString);
        // Without LinkMovementMethod the spans would still be drawn but taps would not reach their
        // onClick.
        mTvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // The bottom button is the only view given this listener here; onClick still checks its
        // id.
        findView(R.id.btn_bottom).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {

        // A right-to-left drag is ignored. A left-to-right one closes the page without setting a
        // result.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bottom) {
            // The extra key is the same literal string InfoConfirmActivity exposes as
            // RESULT_STATUS.
            setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
            finish();
        }
    }
}
