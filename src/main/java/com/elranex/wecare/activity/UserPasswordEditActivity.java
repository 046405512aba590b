/*
 * Holds the screen for editing the password from a phone number and an SMS code. onCreate sets the
 * layout, looks up the product, result, phone and code views, and registers this activity as the
 * click listener for the SMS-code text and the login button. onClick chooses its action by view
 * id. A left-to-right bottom drag closes the screen.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.wecare.R;

public class UserPasswordEditActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    private ImageView mIvProductDetailPicture;// 商品详情图片
    private TextView mTvProductTitle;// 商品详情标题
    private TextView mTvProductPrice;// 商品详情价格
    private TextView mTvPayResult;
    private EditText mEtAccountPhone;
    private EditText mEtSmsCode;

    TextView tvGetSmsCode;

    public static Intent createIntent(Context context) {
        return new Intent(context, UserPasswordEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_password_edit_activity, this);
        intent = getIntent();
        initView();// 通常initView和initData可能还需要getIntent里面的数据
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvProductTitle = (TextView) findView(R.id.tv_product_name); // 商品标题
        mTvProductPrice = (TextView) findView(R.id.tv_order_price); // 商品价格
        mTvPayResult = (TextView) findView(R.id.tv_pay_result);
        mIvProductDetailPicture = (ImageView) findView(R.id.iv_result_icon);

        mEtAccountPhone = (EditText) findView(R.id.et_account_phone);
        mEtSmsCode = (EditText) findView(R.id.et_sms_code);

        // Found with findViewById rather than findView; in initEvent, its click listener is
        // attached through a separate findView lookup of the same id.
        tvGetSmsCode = findViewById(R.id.tv_get_sms_code);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Both views send their clicks to onClick, which switches on the view id.
        findView(R.id.tv_get_sms_code).setOnClickListener(this);
        findView(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                break;
        }
    }

}
