/*
 * Shows the student's personal data and assessment answers for a last check, then submits them.
 * Personal data and image paths come from a JSONObject held by WecareApplication. The chosen
 * answer values come from the "key_assessment" preference. The text for each answer comes from the
 * cached Assessment, or from a request when none is cached. Submitting chains replies through
 * onHttpResponse by request code: post the assessment, then upload the score-copy images using the
 * returned report id if any are listed. That is followed by a user-info request, which updates the
 * saved account, opens the waiting page, sets RESULT_OK and finishes.
 */
package com.elranex.wecare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Assessment;
import com.elranex.wecare.model.AssessmentValue;
import com.elranex.wecare.model.Featureitem;
import com.elranex.wecare.model.HttpFile;
import com.elranex.wecare.model.UserAccount;
import com.elranex.wecare.model.WardReport;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.elranex.wecare.util.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 页面名称：审核资料确认
 类名：InfoConfirmActivity
 */
public class InfoConfirmActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener, OnHttpResponseListener {

    /**
     * Every request names this activity as listener, so these codes are the only way
     * onHttpResponse tells the replies apart.
     */
    private static final int CODE_GET_ASSESSMENT_INFO_LIST = 1001;
    private static final int CODE_POST_ASSESSMENTS = 1002;
    private static final int CODE_UPLOAD_ACHIEVEMENT_SCORE_COPY = 1003;
    private static final int CODE_USER_INFO = 1004;
    public static final String RESULT_STATUS = "RESULT_STATUS";

    private TextView mTvPart1;
    private TextView mTvPart2;
    private TextView mTvPart3;
    private ImageView mIvImage1;
    private ImageView mIvImage2;
    private ImageView mIvImage3;
    private ImageView mIvImage4;
    private ImageView mIvImage5;
    private Button mBtnOption1;
    private Button mBtnOption2;

    /**
     * Option lists per question, each mapping a numeric value to display text; filled from the
     * application cache or from the info-list reply.
     */
    private Assessment mAssessment;
    /**
     * Personal fields (name, gender, birthday) plus an optional "achievement_score_copy" list of
     * image paths.
     */
    private JSONObject mAssessmentJson;
    /**
     * The chosen values parsed in setAssessmentText; submit sends this object as it is at click
     * time.
     */
    private AssessmentValue mAssessmentValue;

    /**
     * Slots are filled left to right in setAssessmentText, and empty paths are skipped so images
     * pack together.
     */
    private ImageView[] mImageViewArray = new ImageView[5];

    public static Intent createIntent(Context context) {
        return new Intent(context, InfoConfirmActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_confirm_activity, this);
        intent = getIntent();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mTvPart1 = (TextView) findViewById(R.id.tv_part_1);
        mTvPart2 = (TextView) findViewById(R.id.tv_part_2);
        mTvPart3 = (TextView) findViewById(R.id.tv_part_3);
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

        mImageViewArray[0] = mIvImage1;
        mImageViewArray[1] = mIvImage2;
        mImageViewArray[2] = mIvImage3;
        mImageViewArray[3] = mIvImage4;
        mImageViewArray[4] = mIvImage5;

        mBtnOption1 = (Button) findViewById(R.id.btn_option_1);
        mBtnOption1.setOnClickListener(this);
        mBtnOption2 = (Button) findViewById(R.id.btn_option_2);
        mBtnOption2.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // When no Assessment is cached, the text is not drawn here but later, once the
        // CODE_GET_ASSESSMENT_INFO_LIST reply has stored one.
        mAssessmentJson = WecareApplication.getInstance().getAssessmentUserData();
        mAssessment = WecareApplication.getInstance().getAssessment();
        if (mAssessment == null) {
            //请求Api
            HttpRequest.getAssessmentInfoList("homepage", CODE_GET_ASSESSMENT_INFO_LIST, this);
        } else {
            //设置文本内容
            setAssessmentText();
        }
    }

    @Override
    public void initEvent() {

    }

    /**
     * Parses the stored answer values and renders three blocks: personal data, study plan and
     * finances/grades. It also loads the listed score images. It relies on mAssessment having been
     * set before each call.
     */
    private void setAssessmentText() {
        // Wrapping the stored object in brackets lets parseArray read it as a one-element list; an
        // empty preference becomes "[]".
        String string = "[" + (String) PreferencesUtil.get(context, "key_assessment", "") + "]";
        List<AssessmentValue> assessmentValueList = JSON.parseArray(string, AssessmentValue.class);
        if (assessmentValueList != null && assessmentValueList.get(0) != null) {
            LogUtil.d("AssessmentValue=" + assessmentValueList.get(0));
            mAssessmentValue = assessmentValueList.get(0);
            LogUtil.d("AssessmentValue=" + mAssessmentValue.getAcademic_score() + ", "
                    + mAssessmentValue.getCurrent_assets_score() + ", "
                    + mAssessmentValue.getEducation() + ", "
                    + mAssessmentValue.getEnglish_level() + ", "
                    + mAssessmentValue.getFinancial_plan() + ", "
                    + mAssessmentValue.getFixed_assets_score() + ", "
                    + mAssessmentValue.getSchedule_time() + ", "
                    + mAssessmentValue.getTarget_college_level() + ", "
                    + mAssessmentValue.getTarget_country() + ", "
                    + mAssessmentValue.getTarget_major());
        }
        if (mAssessmentValue != null) {
            // Each line looks up the text for the stored value in that question's option list, so
            // a value with no match shows "无".
            String line1 = "1. 准备出国攻读什么阶段的教育【" + getAssessmentText(mAssessmentValue.getEducation(), mAssessment.getEducation()) + "】\n";
            String line2 = line1 + "2. 准备去哪个国家留学【" + getAssessmentText(mAssessmentValue.getTarget_country(), mAssessment.getTarget_country()) + "】\n";
            String line3 = line2 + "3. 准备去哪一类学校留学【" + getAssessmentText(mAssessmentValue.getTarget_college_level(), mAssessment.getTarget_college_level()) + "】\n";
            String line4 = line3 + "4. 准备选择什么专业留学【" + getAssessmentText(mAssessmentValue.getTarget_major(), mAssessment.getTarget_major()) + "】\n";
            String line5 = line4 + "5. 准备未来多长时间后出国留学【" + getAssessmentText(mAssessmentValue.getSchedule_time(), mAssessment.getSchedule_time()) + "】\n";
            String line6 = line5 + "6. 是否需要财务规划方面的咨询【" + getAssessmentText(mAssessmentValue.getFinancial_plan(), mAssessment.getFinancial_plan()) + "】";
            mTvPart2.setText(line6);

            String line7 = "1. 家庭目前流动资产情况【" + getAssessmentText(mAssessmentValue.getCurrent_assets_score(), mAssessment.getCurrent_assets_score()) + "】\n";
            String line8 = line7 + "2. 家庭目前固定资产情况【" + getAssessmentText(mAssessmentValue.getFixed_assets_score(), mAssessment.getFixed_assets_score()) + "】\n";
            String line9 = line8 + "3. 最近一年所有科目的平均成绩（100分制）【" + getAssessmentText(mAssessmentValue.getAcademic_score(), mAssessment.getAcademic_score()) + "】\n";
            String line10 = line9 + "4. 雅思或托福考试成绩【" + getAssessmentText(mAssessmentValue.getEnglish_level(), mAssessment.getEnglish_level()) + "】";
            mTvPart3.setText(line10);
        }
        if (mAssessmentJson != null) {
            String birthday = mAssessmentJson.getString("birthday");
            if (!TextUtils.isEmpty(birthday)) {
                // The two passes replace the first dash and then the next one, e.g. "2001-05-09"
                // becomes "2001 年 05-09", then "2001 年 05 月 09", then "2001 年 05 月 09 日".
                int index = birthday.indexOf('-');
                birthday = birthday.substring(0, index) + " 年 " + birthday.substring(index + 1, birthday.length());
                index = birthday.indexOf('-');
                birthday = birthday.substring(0, index) + " 月 " + birthday.substring(index + 1, birthday.length());
                birthday = birthday + " 日";
            }
            // Only the exact value "m" shows 男; any other gender value, null included, shows 女.
            String line1 = "姓名【" + mAssessmentJson.getString("name") + "】\n"
                    + "性别【" + ("m".equals(mAssessmentJson.getString("gender")) ? "男" : "女") + "】\n"
                    + "出生日期【" + birthday + "】";
            mTvPart1.setText(line1);

            if (mAssessmentJson.containsKey("achievement_score_copy")) {
                List<String> copyList = (List<String>) mAssessmentJson.get("achievement_score_copy");
                // j counts only the non-empty paths, so the nth image goes to the nth slot
                // whatever gaps the list has.
                int j = 0;
                for (int i = 0; i < copyList.size(); i++) {
                    if (!TextUtils.isEmpty(copyList.get(i))) {
                        Glide.with(context).load(copyList.get(i)).into(mImageViewArray[j]);
                        j++;
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the text of the first option whose value equals optionValue, e.g.
     * value 2 against options {1:"A", 2:"B"} gives "B"; "无" when nothing matches.
     */
    private String getAssessmentText(int optionValue, List<Assessment.OptionBean> optionBeanList) {
        for (Assessment.OptionBean optionBean : optionBeanList) {
            if (optionValue == optionBean.getValue()) {
                return optionBean.getText();
            }
        }
        return "无";
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        // Each reply is wrapped in brackets and parsed as a one-element list before use, and each
        // step only goes on when that first element is non-null.
        LogUtil.d("resultJson=" + resultJson);
        // A null body ends handling; a failed submission step tells the user.
        if (resultJson == null) {
            // A failed info-list request stays silent; a failure at any submission step shows the
            // failure toast.
            if (requestCode != CODE_GET_ASSESSMENT_INFO_LIST) {
                showLongToast("提交失败");
            }
            return;
        }
        if (requestCode == CODE_GET_ASSESSMENT_INFO_LIST) {
            //更新申请留学评测数据
            String string = "[" + resultJson + "]";
            List<Featureitem> featureitemList = JSON.parseArray(string, Featureitem.class);
            if (featureitemList != null && featureitemList.get(0) != null) {
                // Caching the options on the application spares later openings of this page the
                // request.
                mAssessment = featureitemList.get(0).getAssessment();
                WecareApplication.getInstance().setAssessment(mAssessment);
                //设置文本内容
                setAssessmentText();
            }
        } else if (requestCode == CODE_POST_ASSESSMENTS) {
            //是否上传科目成绩（图像）
            String string = "[" + resultJson + "]";
            List<WardReport> wardReportList = JSON.parseArray(string, WardReport.class);
            if (wardReportList != null && wardReportList.get(0) != null) {
                boolean uploading = false;
                // When the form lists score images, the upload reply, not this one, goes on to the
                // user-info request; the report id from this reply ties the files to it.
                if (mAssessmentJson.containsKey("achievement_score_copy")) {
                    List<String> copyList = (List<String>) mAssessmentJson.get("achievement_score_copy");
                    if (copyList != null && copyList.size() > 0) {
                        uploading = true;
                        //上传科目成绩（图像）
                        uploadAchievementScoreCopy((int) wardReportList.get(0).getId());
                    }
                }
                // With no images to upload the chain skips straight to the user-info request, so
                // both paths end at CODE_USER_INFO.
                if (!uploading) {
                    //请求Api (its reply shows the tip and opens the waiting page)
                    HttpRequest.getUserInfoByToken(WecareApplication.getInstance().getCurrentUserToken(), CODE_USER_INFO, this);
                }
            }
        } else if (requestCode == CODE_UPLOAD_ACHIEVEMENT_SCORE_COPY) {
            //是否上传成功
            LogUtil.duration("upload time = ", uploadTime);
            // The reply is cut before its last "related" id list and closed again. For a reply
            // shaped like [{"url":"a","related":[{"id":5}]}], dropping from the comma on and
            // adding "}]" gives [{"url":"a"}]. When the marker is missing the index is -1, so the
            // chain stops with only a log entry and the page stays open.
            int endIndex = resultJson.lastIndexOf("\"related\":[{\"id\":");
            if (endIndex <= 1) {
                LogUtil.e("upload avatar error resultJson=" + resultJson);
                return;
            }
            String string = resultJson.substring(0, endIndex - 1) + "}]";
            List<HttpFile> httpFileList = JSON.parseArray(string, HttpFile.class);
            if (httpFileList != null && httpFileList.get(0) != null) {
                //请求Api
                HttpRequest.getUserInfoByToken(WecareApplication.getInstance().getCurrentUserToken(), CODE_USER_INFO, this);
            }
        } else if (requestCode == CODE_USER_INFO) {
            String string = "[" + resultJson + "]";
            List<UserAccount> userAccountList = JSON.parseArray(string, UserAccount.class);
            if (userAccountList != null && userAccountList.get(0) != null) {
                UserAccount userAccount = userAccountList.get(0);
                UserAccount currentUserAccount = WecareApplication.getInstance().getCurrentUserAccount();
                // Only the assessment and guardian flags are copied from the fresh account onto
                // the stored one before it is saved.
                currentUserAccount.setAssessment(userAccount.isAssessment());
                currentUserAccount.setGuardian(userAccount.isGuardian());
                WecareApplication.getInstance().saveCurrentUserAccount(currentUserAccount);
                //显示成功
                showLongToast("您已经成功完成咨询信息填写，请稍后查看报告");
                // The waiting page is started before the result is set and this page finishes, so
                // the caller gets "completed" once the user leaves it.
                toActivity(InfoWaitingActivity.createIntent(context));
                setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_STATUS, "completed"));
                finish();
            }
        }
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {

        // A right-to-left drag is ignored; a left-to-right one closes the page without a result.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Going back to edit just finishes, leaving the caller with no result set.
            case R.id.btn_option_1:
                //返回修改资料
                finish();
                break;
            case R.id.btn_option_2:
                //上传咨询表单
                submit();
                break;
        }
    }

    /**
     * Checks only that the personal data exists and the name is non-empty; gender and birthday are
     * sent unchecked, and the birthday is sent in its stored form, not the display form.
     */
    private void submit() {
        if (mAssessmentJson == null) {
            showLongToast("填写信息有误，请返回填写");
            return;
        }
        String name = mAssessmentJson.getString("name");
        if (TextUtils.isEmpty(name)) {
            showLongToast("请返回填写学生姓名");
            return;
        }
        String gender = mAssessmentJson.getString("gender");
        String birthday = mAssessmentJson.getString("birthday");
        //Post api
        HttpRequest.postAssessmentsByToken(WecareApplication.getInstance().getCurrentUserToken(), name, gender, birthday, mAssessmentValue, CODE_POST_ASSESSMENTS, this);
    }

    /**
     * Upload start time, read by the log call when the upload reply comes; -1 until an upload
     * begins.
     */
    long uploadTime = -1;

    /**
     * Keeps only the non-empty paths that exist as files. The request is sent once the list has
     * entries, even if none of the files exist. publicId is the report id taken from the post
     * reply.
     */
    private void uploadAchievementScoreCopy(int publicId) {
        if (mAssessmentJson.containsKey("achievement_score_copy")) {
            List<String> copyList = (List<String>) mAssessmentJson.get("achievement_score_copy");
            if (copyList != null && copyList.size() > 0) {
                List<File> fileList = new ArrayList<>();
                for (int i = 0; i < copyList.size(); i++) {
                    if (!TextUtils.isEmpty(copyList.get(i))) {
                        File file = new File(copyList.get(i));
                        if (file.exists()) {
                            fileList.add(file);
                        }
                    }
                }
                //上传科目成绩（图像）
                uploadTime = LogUtil.currentTimeMillis();
                HttpRequest.uploadFilesByToken(WecareApplication.getInstance().getCurrentUserToken(), "assessment",
                        publicId, "achievement_score_copy", fileList,
                        CODE_UPLOAD_ACHIEVEMENT_SCORE_COPY, this);
            }
        }
    }
}
