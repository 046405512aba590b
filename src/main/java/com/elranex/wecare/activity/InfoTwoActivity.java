/*
 * Collects six assessment answers, each picked from a server-supplied option list, and moves on to
 * the next step once all six are set. On create it reads the saved answers (a JSON object mapping
 * question key to an option's integer value) and the option lists from the application singleton,
 * fetching the lists over HTTP when none are cached; both paths end in setAssessmentText, which
 * labels the answered buttons. Tapping a selector records its key and button, fills parallel text
 * and value arrays, and opens a bottom menu. The chosen position comes back in onActivityResult
 * and its value is written into the JSON. Next stores the JSON, then opens InfoThreeActivity only
 * when every key is present.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Assessment;
import com.elranex.wecare.model.AssessmentValue;
import com.elranex.wecare.model.Featureitem;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.elranex.wecare.util.PreferencesUtil;

import java.util.List;

public class InfoTwoActivity extends BaseActivity implements
    View.OnClickListener, OnBottomDragListener, OnHttpResponseListener, AlertDialog
    .OnDialogButtonClickListener {

  /**
   * Each child screen is started with its own code so onActivityResult can tell their results
   * apart; the two values must stay distinct.
   */
  private static final int REQUEST_TO_THREE_ACTIVITY = 22;
  private static final int REQUEST_TO_BOTTOM_MENU = 31;

  private Button mBtnSelector1;
  private Button mBtnSelector2;
  private Button mBtnSelector3;
  private Button mBtnSelector4;
  private Button mBtnSelector5;
  private Button mBtnSelector6;
  private Button mBtnOption1;  // 返回
  private Button mBtnOption2;  // 下一步

  /**
   * Option lists for all six questions; null until read from the application or parsed from the
   * HTTP response, and onClick ignores selector taps while it is null.
   */
  private Assessment mAssessment;
  private AssessmentValue mAssessmentValue;
  /**
   * A missing key means the question is unanswered; isAllSelected and setAssessmentText both rely
   * on that rather than on any placeholder value.
   */
  private JSONObject mAssessmentJson;
  /**
   * onClick sets these four fields just before opening the menu, and onActivityResult reads them,
   * so they always describe the one question whose menu is open.
   */
  private String mCurrentKey;
  private String[] mCurrentSelectorText;
  private int[] mCurrentSelectorValues;
  private Button mCurrentSelectorButton;

  public static Intent createIntent(Context context) {
    return new Intent(context, InfoTwoActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.info_two_activity, this);
    intent = getIntent();

    initView();

    //读取已保存的评估数据
    mAssessmentJson = WecareApplication.getInstance().getAssessmentUserData();
    mAssessment = WecareApplication.getInstance().getAssessment();

    // Without cached option lists the buttons cannot be labelled yet, so labelling waits for
    // onHttpResponse; either way setAssessmentText runs once the lists exist.
    if (mAssessment == null) {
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
    mBtnSelector5 = (Button) findViewById(R.id.btn_selector_5);
    mBtnSelector5.setOnClickListener(this);
    mBtnSelector6 = (Button) findViewById(R.id.btn_selector_6);
    mBtnSelector6.setOnClickListener(this);

    mBtnOption1 = (Button) findViewById(R.id.btn_option_1);
    mBtnOption1.setOnClickListener(this);
    mBtnOption2 = (Button) findViewById(R.id.btn_option_2);
    mBtnOption2.setOnClickListener(this);
  }

  /**
   * Only keys present in the JSON change their button; the rest keep their layout text and colour.
   * Example: {"education": 2} looks up value 2 in getEducation() and shows that option's text in
   * the app_text colour.
   */
  private void setAssessmentText() {
    if (mAssessmentJson != null) {
      String text;
      LogUtil.d("mAssessmentJson=" + mAssessmentJson);
      if (mAssessmentJson.containsKey("education")) {   //学历
        text = getAssessmentText(mAssessmentJson.getInteger("education"), mAssessment
            .getEducation());
        mBtnSelector1.setText(text);
        mBtnSelector1.setTextColor(context.getResources().getColor(R.color.app_text));
      }
      if (mAssessmentJson.containsKey("target_country")) {   //国家
        text = getAssessmentText(mAssessmentJson.getInteger("target_country"), mAssessment
            .getTarget_country());
        mBtnSelector2.setText(text);
        mBtnSelector2.setTextColor(context.getResources().getColor(R.color.app_text));
      }
      if (mAssessmentJson.containsKey("target_college_level")) {   // 学校级别
        text = getAssessmentText(mAssessmentJson.getInteger("target_college_level"), mAssessment
            .getTarget_college_level());
        mBtnSelector3.setText(text);
        mBtnSelector3.setTextColor(context.getResources().getColor(R.color.app_text));
      }
      if (mAssessmentJson.containsKey("target_major")) {   // 专业
        text = getAssessmentText(mAssessmentJson.getInteger("target_major"), mAssessment
            .getTarget_major());
        mBtnSelector4.setText(text);
        mBtnSelector4.setTextColor(context.getResources().getColor(R.color.app_text));
      }
      if (mAssessmentJson.containsKey("schedule_time")) {   //筹划时间
        text = getAssessmentText(mAssessmentJson.getInteger("schedule_time"), mAssessment
            .getSchedule_time());
        mBtnSelector5.setText(text);
        mBtnSelector5.setTextColor(context.getResources().getColor(R.color.app_text));
      }
      if (mAssessmentJson.containsKey("financial_plan")) {   //财务规划
        text = getAssessmentText(mAssessmentJson.getInteger("financial_plan"), mAssessment
            .getFinancial_plan());
        mBtnSelector6.setText(text);
        mBtnSelector6.setTextColor(context.getResources().getColor(R.color.app_text));
      }
    }
  }

  /**
   * Linear search by value that returns the first matching option's text, or the "请选择" placeholder
   * when no option carries the stored value, e.g. a saved value the server no longer offers.
   */
  private String getAssessmentText(int value, List<Assessment.OptionBean> optionBeanList) {
    for (Assessment.OptionBean bean : optionBeanList) {
      if (value == bean.getValue()) {
        return bean.getText();
      }
    }
    return "请选择";
  }

  @Override
  public void onHttpResponse(int requestCode, String resultJson, Exception e) {
    LogUtil.d("resultJson=" + resultJson);
    if (resultJson == null) {
      return;
    }

    // The response is a single JSON object, so wrapping it in brackets lets parseArray read it as
    // a one-element list whose first item holds the option lists.
    List<Featureitem> featureitemList = JSON.parseArray("[" + resultJson + "]", Featureitem.class);
    if (featureitemList == null || featureitemList.isEmpty() || featureitemList.get(0) == null) {
      return;
    }
    LogUtil.d("getStatus=" + featureitemList.get(0));
    mAssessment = featureitemList.get(0).getAssessment();
    // Caching the lists in the application lets later launches of this screen skip the request.
    WecareApplication.getInstance().setAssessment(mAssessment);

    setAssessmentText();
  }

  @Override
  public void onDragBottom(boolean rightToLeft) {
    // A right-to-left drag is ignored; only left-to-right closes the screen.
    if (rightToLeft) {
      return;
    }
    finish();
  }

  @Override
  public void onClick(View v) {
    // A selector tapped before the option lists have arrived does nothing.
    if (mAssessment == null && v.getId() != R.id.btn_option_1 && v.getId() != R.id.btn_option_2) {
      return;
    }
    switch (v.getId()) {
      case R.id.btn_option_1:  // 返回
        finish();
        break;

      case R.id.btn_option_2:  // 下一步
        //检测所有选项是否选择
        save();
        if (isAllSelected()) {
          // Starting for a result lets onActivityResult close this screen when the next step
          // reports completion.
          toActivity(InfoThreeActivity.createIntent(context),
              REQUEST_TO_THREE_ACTIVITY, false);
        }
        break;

      case R.id.btn_selector_1:  // 学历
        // The key must match the one setAssessmentText and isAllSelected read, or an answer would
        // be stored under a name they never check.
        mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_1);
        mCurrentKey = "education";
        launchSelectMenu("准备出国攻读什么阶段的教育", mAssessment.getEducation());
        break;

      case R.id.btn_selector_2:  // 国家
        mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_2);
        mCurrentKey = "target_country";
        launchSelectMenu("准备去哪个国家留学", mAssessment.getTarget_country());
        break;

      case R.id.btn_selector_3: //院校级别
        mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_3);
        mCurrentKey = "target_college_level";
        launchSelectMenu("准备去哪一类学校留学", mAssessment.getTarget_college_level());
        break;

      case R.id.btn_selector_4://专业
        mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_4);
        mCurrentKey = "target_major";
        launchSelectMenu("准备选择什么专业留学", mAssessment.getTarget_major());
        break;

      case R.id.btn_selector_5:// 筹划时间
        mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_5);
        mCurrentKey = "schedule_time";
        launchSelectMenu("准备未来多长时间后出国留学", mAssessment.getSchedule_time());
        break;

      case R.id.btn_selector_6://财务规划
        mCurrentSelectorButton = (Button) findViewById(R.id.btn_selector_6);
        mCurrentKey = "financial_plan";
        launchSelectMenu("是否需要财务规划方面的咨询", mAssessment.getFinancial_plan());
        break;
      default:
        break;
    }
  }

  private void save() {
    WecareApplication.getInstance().setAssessmentUserData(mAssessmentJson);
    PreferencesUtil.put(context, "key_assessment", mAssessmentJson.toJSONString());
  }

  private boolean isAllSelected() {
    // Adds one line per missing key in button order, then drops the trailing newline and shows a
    // single dialog. Example: with only target_country and financial_plan missing, the dialog
    // lists two lines and the method returns false.
    String text = "";
    boolean isSelected = true;
    if (!mAssessmentJson.containsKey("education")) {//学历
      text += "准备攻读什么阶段的教育\n";
      isSelected = false;
    }
    if (!mAssessmentJson.containsKey("target_country")) {// 国家
      text += "准备去哪个国家留学\n";
      isSelected = false;
    }
    if (!mAssessmentJson.containsKey("target_college_level")) {//院校级别
      text += "准备去哪一类学校留学\n";
      isSelected = false;
    }
    if (!mAssessmentJson.containsKey("target_major")) {//专业
      text += "准备选择什么专业留学\n";
      isSelected = false;
    }
    if (!mAssessmentJson.containsKey("schedule_time")) {// 筹划时间
      text += "准备未来多长时间后出国留学\n";
      isSelected = false;
    }
    if (!mAssessmentJson.containsKey("financial_plan")) {//财务规划
      text += "是否需要财务规划咨询\n";
      isSelected = false;
    }
    if (text.length() > 0)  // 提示未选择的问题
    {
      text = text.substring(0, text.length() - 1);
      AlertDialog dialog = new AlertDialog(InfoTwoActivity.this,
          "您还有这些问题需要选择", text, false,
          1, this);
      dialog.show();
    }
    return isSelected;
  }

  /**
   * Text and value arrays are filled in the same order as optionBeanList. The menu returns a
   * position, and onActivityResult uses that position to index both arrays.
   */
  private void launchSelectMenu(String title, List<Assessment.OptionBean> optionBeanList) {
    mCurrentSelectorText = new String[optionBeanList.size()];
    mCurrentSelectorValues = new int[optionBeanList.size()];
    int index = 0;
    for (Assessment.OptionBean bean : optionBeanList) {
      mCurrentSelectorText[index] = bean.getText();
      mCurrentSelectorValues[index] = bean.getValue();
      index++;
    }
    // The menu receives only the texts and hands back a position, so the values stay in
    // mCurrentSelectorValues until the result arrives.
    toActivity(BottomMenuWindow.createIntent(context, mCurrentSelectorText)
            .putExtra("INTENT_TITLE", title),
        REQUEST_TO_BOTTOM_MENU, false);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled menu, or a next step left without RESULT_OK, leaves answers and screen
    // unchanged.
    if (resultCode != RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case REQUEST_TO_THREE_ACTIVITY:
        if (data == null) {
          break;
        }

        // Passing "completed" up lets this screen's caller close as well; any other status keeps
        // this screen open for edits.
        if ("completed".equals(data.getStringExtra("RESULT_STATUS"))) {
          setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
          finish();
        }
        break;

      case REQUEST_TO_BOTTOM_MENU:
        if (data == null) {
          return;
        }

        // The -1 default covers a result that carries no position.
        int index = data.getIntExtra("RESULT_ITEM_ID", -1);
        if (index < 0) {
          return;
        }

        if (mCurrentSelectorButton != null) {
          mCurrentSelectorButton.setText(mCurrentSelectorText[index]);
          mCurrentSelectorButton.setTextColor(context.getResources().getColor(R.color
              .app_text));
          // The integer value is stored rather than the text so setAssessmentText can map it back
          // through the option list; it reaches preferences only when Next calls save.
          mAssessmentJson.put(mCurrentKey, mCurrentSelectorValues[index]);
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void initData() {

  }

  @Override
  public void initEvent() {

  }

  /**
   * This activity is the listener for the missing-answers dialog, and neither button triggers
   * further action.
   */
  @Override
  public void onDialogButtonClick(int requestCode, boolean isPositive) {

  }
}
