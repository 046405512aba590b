/*
 * Collects a student's name, gender and birthday into the assessment JSON record obtained from
 * WecareApplication. Tapping the bottom button makes save() write each field into that record, or
 * remove it if it is empty. save() then hands the record back to the application and stores it as
 * a JSON string under "key_assessment" in preferences. Only when all three keys are present does
 * the button open InfoTwoActivity. When that page returns a "completed" status, this page passes
 * the same status back and closes.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.ui.AlertDialog;
import com.elranex.library.ui.DatePickerWindow;
import com.elranex.library.util.TimeUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoOneActivity extends BaseActivity implements
        View.OnClickListener,
        OnBottomDragListener,
        AlertDialog.OnDialogButtonClickListener {

    /**
     * Request codes that onActivityResult uses to tell the two child pages' results apart, so they
     * must stay distinct.
     */
    private static final int REQUEST_TO_TWO_ACTIVITY = 22;
    private static final int REQUEST_TO_DATE_PICKER = 33;

    private EditText mEtInputName;
    private Button mBtnDatePicker;
    private Button mBtnBottom;
    private CheckBox mCheckbox1;
    private CheckBox mCheckbox2;
    /**
     * Fetched in onCreate before any click can reach save(), which edits it and then hands it back
     * to the application and preferences.
     */
    private JSONObject mAssessmentJson;

    List<CheckBox> checkBoxList = new ArrayList<>();
    // 年份 0 表示尚未选择日期
    private int[] selectedDate = new int[]{0, 0, 1};

    public static Intent createIntent(Context context) {
        return new Intent(context, InfoOneActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_one_activity, this);
        intent = getIntent();
        mAssessmentJson = WecareApplication.getInstance().getAssessmentUserData();
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mEtInputName = (EditText) findViewById(R.id.et_input_name);

        mBtnDatePicker = (Button) findViewById(R.id.btn_date_picker);
        mBtnDatePicker.setOnClickListener(this);

        mBtnBottom = (Button) findViewById(R.id.btn_bottom);
        mBtnBottom.setOnClickListener(this);
        mCheckbox1 = (CheckBox) view.findViewById(R.id.checkbox_1);
        mCheckbox2 = (CheckBox) view.findViewById(R.id.checkbox_2);

        checkBoxList.add(mCheckbox1);
        checkBoxList.add(mCheckbox2);

        // 性别单选：点击一个时取消其他选项
        for (CheckBox checkBox : checkBoxList) {
            // The clicked box keeps its own toggled state while every other box is unchecked, so
            // tapping the checked box leaves none checked and save() then drops "gender".
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (CheckBox checkBox1 : checkBoxList) {
                        if (checkBox1.equals(view)) continue;
                        checkBox1.setChecked(false);
                    }
                }
            });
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
        switch (view.getId()) {
            // 点击下一个按钮
            case R.id.btn_bottom:
                // 保存设置
                save();

                // 是否选择完成，若完成则进入下一个环节
                if (isAllSelected()) {
                    // When isAllSelected returns false it has already shown a dialog listing what
                    // is missing, so the page simply stays open.
                    toActivity(InfoTwoActivity.createIntent(context), REQUEST_TO_TWO_ACTIVITY, false);
                }
                break;

            // 点击时间选择
            case R.id.btn_date_picker:
                // Limits the picker to dates from 1 January 1970 up to today, in the same {year,
                // month, day} layout as selectedDate.
                toActivity(DatePickerWindow.createIntent(context,
                        new int[]{1970, 0, 1},
                        TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
                break;

        }
    }

    /**
     * Each field is either written or removed, so clearing an input also clears a value saved on
     * an earlier tap.
     */
    private void save() {

        if (!TextUtils.isEmpty(mEtInputName.getText().toString())) {
            mAssessmentJson.put("name", mEtInputName.getText().toString());
        } else {
            mAssessmentJson.remove("name");
        }

        if (mCheckbox1.isChecked()) {
            mAssessmentJson.put("gender", "m");
        } else if (mCheckbox2.isChecked()) {
            mAssessmentJson.put("gender", "f");
        } else {
            mAssessmentJson.remove("gender");
        }

        // Year 0 marks a date that has not been picked yet (the initial value). The key is
        // removed in that case so a birthday from an earlier save does not stay behind.
        if (selectedDate[0] != 0) {
            // Month is stored zero-based, so {2005, 2, 9} becomes "2005-3-9", with no zero
            // padding.
            String selectedDateText = selectedDate[0] + "-" + (selectedDate[1]+1) + "-" + selectedDate[2];
            mAssessmentJson.put("birthday", selectedDateText);
        } else {
            mAssessmentJson.remove("birthday");
        }

        // 保存设置
        WecareApplication.getInstance().setAssessmentUserData(mAssessmentJson);
        PreferencesUtil.put(context, "key_assessment", mAssessmentJson.toJSONString());
    }

    /**
     * Checks only which keys the record holds, so it must run after save(). It builds one line per
     * missing key in a fixed order and strips the final newline before showing the dialog.
     */
    private boolean isAllSelected() {
        String missInfo = "";
        boolean isComplete = true;

        if (!mAssessmentJson.containsKey("name")) {
            missInfo += "" + "学生姓名" + "\n";
            isComplete = false;
        }

        if (!mAssessmentJson.containsKey("gender")) {
            missInfo += "" + "学生性别" + "\n";
            isComplete = false;
        }

        if (!mAssessmentJson.containsKey("birthday")) {
            missInfo += "" + "出生日期" + "\n";
            isComplete = false;
        }

        if (missInfo.length() > 0) {
            missInfo = missInfo.substring(0, missInfo.length() - 1);
            // 显示提示框
            new AlertDialog(this, "您还有这些信息需要填写", missInfo,
                    false, 1, this).show();
        }

        return isComplete;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            // 后续环节完成后关闭此页
            case REQUEST_TO_TWO_ACTIVITY:
                // Only a "completed" status closes this page, and it forwards the same status so
                // each earlier page in the chain can close too.
                if (data!= null && "completed".equals(data.getStringExtra("RESULT_STATUS"))) {
                    setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "completed"));
                    finish();
                }
                break;

            // 选择日期后回调
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // Needs at least year, month and day; the array takes the list's full size, so
                    // any extra entries are kept but never read.
                    if (list != null && list.size() >= 3) {
                        selectedDate = new int[list.size()];
                        for (int i = 0; i < list.size(); i++) selectedDate[i] = list.get(i);
                        setSelectedTime();
                    }
                }
                break;

        }
    }

    // 在按钮上显示选择的日期
    public void setSelectedTime() {
        // For {2005, 2, 9} the button reads "2005 年 3 月 9 日 ", with the month shifted from
        // zero-based.
        mBtnDatePicker.setText(selectedDate[0] + " 年 "
                + (selectedDate[1] + 1) + " 月 "
                + (selectedDate[2]) + " 日 ");
        mBtnDatePicker.setTextColor(context.getResources().getColor(R.color.app_text));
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
