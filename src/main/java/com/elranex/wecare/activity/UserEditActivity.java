/*
 * Lets the signed-in user change their display name, gender and avatar, starting from the account
 * that WecareApplication currently holds. onCreate runs initView, which fills the name field, the
 * two gender check boxes and the avatar from that account. The avatar is replaced in three steps:
 * the select screen returns a path, the cut screen returns a cropped path, and that file is
 * uploaded. The bottom button sends name and gender to the server. onHttpResponse tells the two
 * server replies apart by request code, saves the updated account and either closes the screen or
 * redraws the avatar.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.CutPictureActivity;
import com.elranex.library.ui.SelectPictureActivity;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.DataKeeper;
import com.elranex.library.util.JSON;
import com.elranex.library.util.StringUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.HttpFile;
import com.elranex.wecare.model.UserAccount;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserEditActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {


    private Button mBtnBottom;
    private ImageView mIvUserAvatar;
    private EditText mEtInputName;
    /**
     * Holds the two gender boxes, male first and female second; both the click handler and
     * saveInfo walk this list in that order.
     */
    List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

    public static Intent createIntent(Context context) {
        return new Intent(context, UserEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_edit_activity, this);
        intent = getIntent();

        initView();// 通常initView和initData可能还需要getIntent里面的数据
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mIvUserAvatar = (ImageView) findViewById(R.id.iv_user_avatar);
        mIvUserAvatar.setOnClickListener(this);
        mEtInputName = (EditText) findViewById(R.id.et_input_name);
        mEtInputName.setOnClickListener(this);



        mBtnBottom = (Button) findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);

        CheckBox gender_1 = view.findViewById(R.id.checkbox_1);

        CheckBox gender_2 = view.findViewById(R.id.checkbox_2);

        checkBoxList.add(gender_1);

        checkBoxList.add(gender_2);

        // Makes the boxes behave like radio buttons: a click unchecks every other box, and the
        // clicked box keeps whatever state the click gave it. Clicking an already checked box
        // therefore leaves none checked, which saveInfo later rejects.
        for (final CheckBox checkBox : checkBoxList) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (CheckBox box : checkBoxList) {
                        if (box.equals(view)) {
                            // 选中的复选框，不处理
                            continue;
                        }
                        box.setChecked(false);
                    }
                }
            });
        }

        UserAccount userAccount = WecareApplication.getInstance().getCurrentUserAccount();
        // Gender "m" checks the first box and "f" the second; any other value leaves both boxes as
        // the layout defines them.
        if( userAccount.getGender().equals("m")){
            gender_1.setChecked(true);
            gender_2.setChecked(false);
        }else if( userAccount.getGender().equals("f")){
            gender_1.setChecked(false);
            gender_2.setChecked(true);
        }

        mEtInputName.setText(userAccount.getName());

        //头像操作
        if (userAccount.getAvatar() != null) {
            // Loads the avatar as a bitmap and rounds it with radius 180 before showing it, so the
            // view only changes once the image has arrived.
            Glide.with(this).asBitmap().load(userAccount.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    mIvUserAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                }
            });
        }

    }


    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    /**
     * Only a left-to-right drag closes the screen; a right-to-left drag is ignored.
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
        switch (v.getId()) {
            case R.id.btn_bottom:
                saveInfo();
                break;

            case R.id.iv_user_avatar:
                selectPicture();
                break;
        }
    }


    /**
     * Request codes that chain the avatar flow through onActivityResult: the select result leads
     * to cropping, and the crop result leads to upload.
     */
    private static final int REQUEST_TO_SELECT_PICTURE = 20;
    private static final int REQUEST_TO_CUT_PICTURE = 21;

    /**
     * 选择图片
     */
    private void selectPicture() {
        toActivity(SelectPictureActivity.createIntent(context), REQUEST_TO_SELECT_PICTURE, false);
    }

    private String picturePath;

    /**
     * 裁剪图片
     */
    private void cutPicture(String path) {
        // Checks the path before handing it to the crop screen; an unusable path logs, shows a
        // toast and stops the chain.
        if (StringUtil.isFilePath(path) == false) {
            LogUtil.e("cutPicture  StringUtil.isFilePath(path) == false >> showShortToast(找不到图片);return;");
            showShortToast("找不到图片");
            return;
        }

        picturePath = path;
        long time = System.currentTimeMillis();
        // The cropped file goes into DataKeeper.imagePath under "photo" plus the current
        // millisecond time, so each crop gets its own name.
        toActivity(CutPictureActivity.createIntent(context, path, DataKeeper.imagePath, "photo" + time, 200), REQUEST_TO_CUT_PICTURE);
    }

    /**
     * 上传图片
     */
    private void uploadPicture(String path) {
        if (StringUtil.isFilePath(path) == false) {
            LogUtil.e("uploadPicture  StringUtil.isFilePath(path) == false >> showShortToast(找不到图片);return;");
            showShortToast("找不到图片");
            return;
        }

        picturePath = path;
        uploadAvatar(new File(picturePath));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any cancelled or failed result is dropped here. Both branches read the same
        // RESULT_PICTURE_PATH extra and do nothing when data is null.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_SELECT_PICTURE:
                if (data != null) {//data不为空，直接裁剪图片
                    String path = data.getStringExtra("RESULT_PICTURE_PATH");
                    cutPicture(path);
                }
                break;

            case REQUEST_TO_CUT_PICTURE:
                if (data != null) {
                    String path = data.getStringExtra("RESULT_PICTURE_PATH");
                    uploadPicture(path);
                }
                break;
        }
    }

    /**
     * Uploads only a file that exists. It is attached to the current user's uid under the "user"
     * type and "avatar" field, and the reply comes back to this activity with
     * REQUEST_UPLOAD_AVATAR.
     */
    private void uploadAvatar(File file) {
        if (file == null || file.exists() == false) {
            return;
        }

        UserAccount user = WecareApplication.getInstance().getCurrentUserAccount();

        if (file.exists()) {
            HttpRequest.uploadFileByToken(WecareApplication.getInstance().getCurrentUserToken(), "user", user.getUid(), "avatar", file, REQUEST_UPLOAD_AVATAR, this);
        } else {
            LogUtil.d("no file " + file.getAbsolutePath());
        }
    }

    private void saveInfo() {
        // TextUtils.isEmpty rejects only an empty string, so a name made of spaces still passes.
        final String input_name = mEtInputName.getText().toString();//从控件中获取填入的家长姓名
        if (TextUtils.isEmpty(input_name)) {
            showLongToast("请输入家长姓名");
            return;
        }

        //选择性别
        String gender = "m";
        boolean hasVal = false;

        // Derives gender from the checked box: checkbox_1 gives "m" and checkbox_2 gives "f". If
        // both are checked, the later box in the list wins, giving "f". If none is checked, hasVal
        // stays false and nothing is sent.
        for (CheckBox box : checkBoxList) {
            if (box.isChecked()) {
                switch (box.getId()) {
                    case R.id.checkbox_1:{
                        gender = "m";
                        hasVal = true;
                        break;
                    }

                    case R.id.checkbox_2:{
                        gender = "f";
                        hasVal = true;
                        break;
                    }

                }
            }
        }

        if (hasVal == false) {
            showLongToast("请选择性别");
            return;
        }

        // Sends the name and gender with the current token; the reply returns through
        // onHttpResponse with REQUEST_SAVE_INFO.
        HttpRequest.putUserInfoByToken(WecareApplication.getInstance().getCurrentUserToken(), input_name, gender, REQUEST_SAVE_INFO, this);
    }

    private static final int REQUEST_SAVE_INFO = 101;
    private static final int REQUEST_UPLOAD_AVATAR = 102;

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // A null or empty reply is ignored for both request codes, and the exception argument is
        // not looked at.
        if (TextUtils.isEmpty(resultJson)) {
            return;
        }
        if (requestCode == REQUEST_SAVE_INFO) {

            // Wraps the single returned object in brackets so parseArray can read it, then keeps
            // the first element. On success the account is stored, a toast is shown and the screen
            // closes.
            List<UserAccount> list = JSON.parseArray("[" + resultJson + "]", UserAccount.class);
            if (list != null && list.get(0) != null) {
                UserAccount currentUser = list.get(0);
                WecareApplication.getInstance().saveCurrentUserAccount(currentUser);
                showLongToast("成功修改用户资料");
                finish();
            }
        } else if (requestCode == REQUEST_UPLOAD_AVATAR) {
            // Cuts the reply at the last "related" key and treats an index of 1 or less as an
            // error. For example, [{"url":"u","related":[{"id":1}]}] gives index 12. substring(0,
            // 11) yields [{"url":"u" and drops the comma, and appending }] gives [{"url":"u"}].
            int index = resultJson.lastIndexOf("\"related\":[{\"id\":");//截掉related及其后面的内容
            if (index <= 1) {
                LogUtil.e("upload avatar error resultJson=" + resultJson);
                return;
            }
            String jsonArray = resultJson.substring(0, index - 1);


            List<HttpFile> list = JSON.parseArray(jsonArray + "}]", HttpFile.class);
            if (list != null && list.get(0) != null) {
                HttpFile httpFile = list.get(0);
                UserAccount userAccount = WecareApplication.getInstance().getCurrentUserAccount();
                // Stores the uploaded file as the account's avatar and saves the account, then
                // redraws the image with the same rounding used in initView.
                userAccount.setAvatar(httpFile);
                WecareApplication.getInstance().saveCurrentUserAccount(userAccount);
                if (userAccount.getAvatar() != null) {
                    Glide.with(this).asBitmap().load(userAccount.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mIvUserAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                        }
                    });
                }
                showLongToast("成功更换头像");
            }
        }
    }

}
