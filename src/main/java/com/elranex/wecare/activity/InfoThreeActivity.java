/*
 * Collects four option answers and up to five picture paths into the assessment JSON record held
 * by WecareApplication. The option lists come from the application's cached Assessment. If none is
 * cached, an HTTP request is sent, and its response fills mAssessment, caches it and relabels the
 * buttons. A selector tap records its target button and JSON key, then opens a bottom menu; the
 * menu's result writes the chosen value under that key. A picture tap records its slot and opens
 * the picture picker; the returned path goes into that slot. The second option button saves the
 * record, checks the four keys and opens InfoConfirmActivity. A "completed" result from that page
 * is passed back and closes this page.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.ui.SelectPictureActivity;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Assessment;
import com.elranex.wecare.model.Featureitem;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.elranex.wecare.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class InfoThreeActivity extends BaseActivity implements
        View.OnClickListener,
        OnBottomDragListener,
        OnHttpResponseListener,
        AlertDialog.OnDialogButtonClickListener {

    private static final int REQUEST_TO_SELECT_PICTURE = 20;
    private static final int REQUEST_TO_CUT_PICTURE = 21;
    private static final int REQUEST_TO_CONFIRM_ACTIVITY = 22;
    private static final int REQUEST_TO_BOTTOM_MENU = 31;

    private Button mBtnSelector1;
    private Button mBtnSelector2;
    private Button mBtnSelector3;
    private Button mBtnSelector4;
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvImage3;
    private ImageView mIvImage4;
    private ImageView mIvImage5;
    private ImageView mIvImage6;
    private Button mBtnOption1;
    private Button mBtnOption2;

    private JSONObject mAssessmentJson;
    private Assessment mAssessment;
    /**
     * State of the selector whose menu is open, set by onClick and launchSelectMenu and read when
     * the menu result arrives. The returned index points into both parallel arrays.
     */
    private Button mCurrentSelectorButton;
    private String[] mCurrentSelectorText;
    private String mCurrentKey;
    private int[] mCurrentSelectorValues;
    /**
     * Slot waiting for a picture, set by the image tap and used when the picker result comes back.
     */
    private int mCurrentSelectedImageViewIndex;
    private ImageView mCurrentSelectedImageView;
    /**
     * Parallel arrays: view i shows path i, and a null path marks an empty slot.
     */
    private ImageView[] mImageViewArray = new ImageView[5];
    private String[] mAchievementCopyArray = new String[5];

    public static Intent createIntent(Context context) {
        return new Intent(context, InfoThreeActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_three_activity, this);
        intent = getIntent();
        initView();
        // Read after initView and before setAssessmentText, which needs both the views and this
        // record.
        mAssessmentJson = WecareApplication.getInstance().getAssessmentUserData();
        mAssessment = WecareApplication.getInstance().getAssessment();
        if (mAssessment == null) {
            // Until the response fills mAssessment, onClick ignores the selector buttons because
            // they read its option lists.
            HttpRequest.getAssessmentInfoList("homepage", 123, this);
        } else {
            setAssessmentText();
        }
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mBtnSelector1 = (Button) findViewById(R.id.btn_selector_1);
        mBtnSelector1.setOnClickListener(this);
        mBtnSelector2 = (Button) findViewById(R.id.btn_selector_2);
        mBtnSelector2.setOnClickListener(this);
        mBtnSelector3 = (Button) findViewById(R.id.btn_selector_3);
        mBtnSelector3.setOnClickListener(this);
        mBtnSelector4 = (Button) findViewById(R.id.btn_selector_4);
        mBtnSelector4.setOnClickListener(this);
        mIvImage1 = (ImageView) findViewById(R.id.iv_image_1);
        mIvImage1.setOnClickListener(this);
        mIvImage2 = (ImageView) findViewById(R.id.iv_image_2);
        mIvImage2.setOnClickListener(this);
        mIvImage3 = (ImageView) findViewById(R.id.iv_image_3);
        mIvImage3.setOnClickListener(this);
        mIvImage4 = (ImageView) findViewById(R.id.iv_image_4);
        mIvImage4.setOnClickListener(this);
        mIvImage5 = (ImageView) findViewById(R.id.iv_image_5);
        mIvImage5.setOnClickListener(this);
        mBtnOption1 = (Button) findViewById(R.id.btn_option_1);
        mBtnOption1.setOnClickListener(this);
        mBtnOption2 = (Button) findViewById(R.id.btn_option_2);
        mBtnOption2.setOnClickListener(this);

        mImageViewArray[0] = mIvImage1;
        mImageViewArray[1] = mIvImage2;
        mImageViewArray[2] = mIvImage3;
        mImageViewArray[3] = mIvImage4;
        mImageViewArray[4] = mIvImage5;
    }

    private void setAssessmentText() {
        if (mAssessmentJson != null) {
            LogUtil.d("mAssessmentJson=" + mAssessmentJson);
            // Each saved numeric value is turned back into its option label; a key that is absent
            // leaves the button's default text.
            if (mAssessmentJson.containsKey("current_assets_score")) {
                String text = getAssessmentText(
                        mAssessmentJson.getInteger("current_assets_score"), mAssessment.getCurrent_assets_score());
                mBtnSelector1.setText(text);
                mBtnSelector1.setTextColor(context.getResources().getColor(R.color.app_text));
            }
            if (mAssessmentJson.containsKey("fixed_assets_score")) {
                String text = getAssessmentText(
                        mAssessmentJson.getInteger("fixed_assets_score"), mAssessment.getFixed_assets_score());
                mBtnSelector2.setText(text);
                mBtnSelector2.setTextColor(context.getResources().getColor(R.color.app_text));
            }
            if (mAssessmentJson.containsKey("academic_score")) {
                String text = getAssessmentText(
                        mAssessmentJson.getInteger("academic_score"), mAssessment.getAcademic_score());
                mBtnSelector3.setText(text);
                mBtnSelector3.setTextColor(context.getResources().getColor(R.color.app_text));
            }
            if (mAssessmentJson.containsKey("english_level")) {
                String text = getAssessmentText(
                        mAssessmentJson.getInteger("english_level"), mAssessment.getEnglish_level());
                mBtnSelector4.setText(text);
                mBtnSelector4.setTextColor(context.getResources().getColor(R.color.app_text));
            }
        }

        if (mAssessmentJson != null && mAssessmentJson.containsKey("achievement_score_copy")) {
            // Non-empty paths fill slots from 0 upward, so gaps close up. They are also copied
            // into mAchievementCopyArray so that save() keeps them and the duplicate check sees
            // them.
            List<String> copyList = (List<String>) mAssessmentJson.get("achievement_score_copy");
            int i = 0;
            for (String path : copyList) {
                if (!TextUtils.isEmpty(path)) {
                    Glide.with(context).load(path).into(mImageViewArray[i]);
                    mAchievementCopyArray[i] = path;
                    i++;
                }
            }

        }

    }

    /**
     * Linear search by value; a value with no matching option yields the placeholder label "请选择".
     */
    private String getAssessmentText(int value, List<Assessment.OptionBean> beanList) {
        for (Assessment.OptionBean optionBean : beanList) {
            if (value == optionBean.getValue()) {
                return optionBean.getText();
            }
        }
        return "请选择";
    }


    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception error) {
        LogUtil.d("resultJson=" + resultJson);
        if (resultJson == null) return;
        // The response is a single object, so wrapping it in brackets lets parseArray read it as a
        // one-element list. A null response returns early.
        List<Featureitem> featureitemList = JSON.parseArray("[" + resultJson + "]", Featureitem.class);
        if (featureitemList != null && featureitemList.get(0) != null) {
            LogUtil.d("getStatus=" + featureitemList.get(0));
            mAssessment = featureitemList.get(0).getAssessment();
            WecareApplication.getInstance().setAssessment(mAssessment);

            setAssessmentText();
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A right-to-left drag is ignored; a left-to-right one closes the page.
        if (rightToLeft) return;
        finish();
    }



    @Override
    public void onClick(View view) {
        // A selector tapped before the option lists have arrived does nothing.
        if (mAssessment == null && view instanceof Button
                && view.getId() != R.id.btn_option_1 && view.getId() != R.id.btn_option_2) {
            return;
        }
        switch (view.getId()) {

            case R.id.btn_selector_1:
                mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_1);
                // JSON key under which the value picked in the menu will be stored.
                mCurrentKey = "current_assets_score";
                launchSelectMenu("家庭目前流动资产情况", mAssessment.getCurrent_assets_score());
                break;
            case R.id.btn_selector_2:
                mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_2);
                mCurrentKey = "fixed_assets_score";
                launchSelectMenu("家庭目前固定资产情况", mAssessment.getFixed_assets_score());
                break;
            case R.id.btn_selector_3:
                mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_3);
                mCurrentKey = "academic_score";
                launchSelectMenu("最近一年所有科目的平均成绩（100分制）", mAssessment.getAcademic_score());
                break;
            case R.id.btn_selector_4:
                mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_4);
                mCurrentKey = "english_level";
                launchSelectMenu("雅思或托福考试成绩", mAssessment.getEnglish_level());
                break;
            case R.id.iv_image_1:
                mCurrentSelectedImageView = (ImageView) findViewById(R.id.iv_image_1);
                // The index must match this view's position in mImageViewArray, which is also
                // where restored pictures go.
                mCurrentSelectedImageViewIndex = 0;
                selectPicture();
                break;
            case R.id.iv_image_2:
                mCurrentSelectedImageView = (ImageView) findViewById(R.id.iv_image_2);
                mCurrentSelectedImageViewIndex = 1;
                selectPicture();
                break;
            case R.id.iv_image_3:
                mCurrentSelectedImageView = (ImageView) findViewById(R.id.iv_image_3);
                mCurrentSelectedImageViewIndex = 2;
                selectPicture();
                break;
            case R.id.iv_image_4:
                mCurrentSelectedImageView = (ImageView) findViewById(R.id.iv_image_4);
                mCurrentSelectedImageViewIndex = 3;
                selectPicture();
                break;
            case R.id.iv_image_5:
                mCurrentSelectedImageView = (ImageView) findViewById(R.id.iv_image_5);
                mCurrentSelectedImageViewIndex = 4;
                selectPicture();
                break;

            case R.id.btn_option_1:
                // Leaves without saving; selections made on this visit are lost unless the second
                // option button was tapped first.
                finish();
                break;

            case R.id.btn_option_2:
                // 保存设置
                save();

                // 是否选择完成，若完成则进入下一个环节
                if (isAllSelected()) {
                    toActivity(InfoConfirmActivity.createIntent(context), REQUEST_TO_CONFIRM_ACTIVITY, false);
                }
                break;
        }
    }

    private void selectPicture() {
        toActivity(SelectPictureActivity.createIntent(context), REQUEST_TO_SELECT_PICTURE, false);
    }

    private void save() {
        // Only the chosen pictures are kept: the list is empty when none was chosen.
        List<String> list = new ArrayList<>(Arrays.asList(mAchievementCopyArray));
        // Drops empty slots, so {a, null, c, null, null} is saved as [a, c]; on the next visit
        // those fill slots 0 and 1.
        list.removeAll(Collections.singleton(null));
        mAssessmentJson.put("achievement_score_copy", list);

        WecareApplication.getInstance().setAssessmentUserData(mAssessmentJson);
        PreferencesUtil.put(context, "key_assessment", mAssessmentJson.toJSONString());
    }

    private boolean isAllSelected() {
        String missInfo = "";
        boolean isComplete = true;

        if (!mAssessmentJson.containsKey("current_assets_score")) {
            missInfo += "" + "家庭目前流动资产情况" + "\n";
            isComplete = false;
        }

        if (!mAssessmentJson.containsKey("fixed_assets_score")) {
            missInfo += "" + "家庭目前固定资产情况" + "\n";
            isComplete = false;
        }

        if (!mAssessmentJson.containsKey("academic_score")) {
            missInfo += "" + "最近一年所有科目的平均成绩" + "\n";
            isComplete = false;
        }

        if (!mAssessmentJson.containsKey("english_level")) {
            missInfo += "" + "雅思或托福考试成绩" + "\n";
            isComplete = false;
        }

        if (missInfo.length() > 0) {
            missInfo = missInfo.substring(0, missInfo.length() - 1);
            // 显示提示框
            new AlertDialog(this, "您还有这些问题需要选择", missInfo,
                    false, 1, this).show();
        }

        return isComplete;
    }

    // 启动下方菜单
    private void launchSelectMenu(String title, List<Assessment.OptionBean> beanList) {
        // Splits the option list into parallel text and value arrays. The menu shows the texts,
        // and the index it returns selects the value: for options [("A", 1), ("B", 2)], index 1
        // stores 2.
        int i = 0;
        mCurrentSelectorText = new String[beanList.size()];
        mCurrentSelectorValues = new int[beanList.size()];
        for (Assessment.OptionBean optionBean : beanList) {
            mCurrentSelectorText[i] = optionBean.getText();
            mCurrentSelectorValues[i] = optionBean.getValue();
            i++;
        }

        toActivity(BottomMenuWindow.createIntent(context,
                mCurrentSelectorText).putExtra("INTENT_TITLE", title), REQUEST_TO_BOTTOM_MENU, false);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            // 选择完图片执行
            case REQUEST_TO_SELECT_PICTURE:
                if (data != null) setSelectorImageView(data.getStringExtra("RESULT_PICTURE_PATH"));
                break;

            case REQUEST_TO_CONFIRM_ACTIVITY:
                if (data!= null && "completed".equals(data.getStringExtra("RESULT_STATUS"))) {
                    setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
                    finish();
                }
                break;

            // 从下方选择完菜单回调
            case REQUEST_TO_BOTTOM_MENU:
                if (data != null) {
                    // Defaults to -1 when the extra is absent, and the index >= 0 check then skips
                    // the update.
                    int index = data.getIntExtra("RESULT_ITEM_ID", -1);
                    if (index >= 0 && mCurrentSelectorButton != null) {
                        mCurrentSelectorButton.setText(mCurrentSelectorText[index]);
                        mCurrentSelectorButton.setTextColor(context.getResources().getColor(R.color.app_text));
                        // Changes only the in-memory record; it reaches preferences at the next
                        // save().
                        mAssessmentJson.put(mCurrentKey, mCurrentSelectorValues[index]);
                    }
                }
                break;

        }
    }

    private void setSelectorImageView(String imagePath) {
        // A cancelled or empty pick leaves the slot unchanged.
        if (TextUtils.isEmpty(imagePath)) return;

        // Rejects a path already held by any slot, including the tapped slot, so one picture
        // cannot occupy two slots.
        for (String imagePathCopy : mAchievementCopyArray) {
            if (imagePath.equals(imagePathCopy)) {
                showLongToast("重复图片");
                return;
            }
        }

        Glide.with(context).load(imagePath).into(mCurrentSelectedImageView);
        // Replaces any earlier path in this slot.
        mAchievementCopyArray[mCurrentSelectedImageViewIndex] = imagePath;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }



    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {

    }
}
