/*
 * Shows the signed-in user's greeting and avatar and offers buttons to edit the profile or log
 * out. ButterKnife.bind fills the two view fields before initView reads them. onResume runs
 * initView again so that edits made in UserEditActivity appear on return. Logging out goes through
 * a confirmation dialog whose positive button clears the stored user and closes the screen.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.DownloadUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.UserAccount;

import java.io.File;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {
    private static final String TAG = "UserInfoActivity";

    public static Intent createIntent(Context context) {
        return new Intent(context, UserInfoActivity.class);
    }

    /**
     * Package-visible so that the binding class can assign them; both are set during
     * ButterKnife.bind in onCreate.
     */
    ImageView   ivUserAvatar;
    TextView    tvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        ButterKnife.bind(this);

        initView();// 通常initView和initData可能还需要getIntent里面的数据
        initData();
        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在onResume里更新，这样返回后能修改个人信息显示
        initView();// 重置View的显示，在onCreate和onResume里都有调用
    }

    @Override
    public void initView() {
        if (WecareApplication.getInstance().isLoggedIn()) {
            UserAccount userAccount = WecareApplication.getInstance().getCurrentUserAccount();
            //根据性别显示家长的称呼
            String hello = userAccount.getName() + " 先生";
            String gender = userAccount.getGender();
            if ("f".equals(gender)) {
                hello = userAccount.getName() + " 女士";
            }
            tvUserName.setText(hello);
            if (userAccount.getAvatar() != null) {
                Glide.with(this).asBitmap().load(userAccount.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        ivUserAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                    }
                });
            }
        } else {
            // Without a logged-in user only the name text changes; the avatar view keeps whatever
            // it showed before.
            tvUserName.setText("用户未登录");
        }
    }

    @Override
    public void initData() {
    }

    private void downloadApp() {
        showProgressDialog("正在下载...");
        runThread(TAG + "downloadApp", new Runnable() {
            @Override
            public void run() {
                File file = DownloadUtil.downLoadFile(context, "OSSLibraryDemo", ".apk", "http://files.example/files/demo/OSSLibraryDemoApp.apk");
                dismissProgressDialog();
                DownloadUtil.openFile(context, file);
            }
        });
    }

    @Override
    public void initEvent() {
        findView(R.id.btn_edit).setOnClickListener(this);
        findView(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_edit:
                toActivity(UserEditActivity.createIntent(context));
                break;
            case R.id.btn_logout:
                logoutAlert();
                break;
        }
    }

    private void logoutAlert() {
        // Dialog request code 0 is the value that onDialogButtonClick maps to logout.
        AlertDialog alert = new AlertDialog(context, "退出登录", "您确定退出登录吗？", true, 0, this);
        alert.show();
    }

    /**
     * Shows the toast, removes the stored current user and then closes the screen.
     */
    private void logout() {
        showLongToast("成功退出登录");
        WecareApplication.getInstance().removeCurrentUser();
        finish();
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
        // Only the positive button acts; dismissing the dialog leaves the user logged in.
        if (isPositive == false) {
            return;
        }

        switch (requestCode) {
            case 0:
                logout();
                break;

        }
    }

}
