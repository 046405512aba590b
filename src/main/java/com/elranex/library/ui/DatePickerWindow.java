/*
 * Shows a DatePicker limited to the range between two dates and returns the picked date. initData
 * turns both Intent dates into local-midnight times with getTime, orders them into minTime and
 * maxTime, and opens the picker on the default date. The confirm click passes the picker's fields
 * through getSelectedDate, which clamps them back into that range before returning them. The dim
 * area and the cancel text finish without a result, which leaves RESULT_CANCELED.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.elranex.library.base.BaseActivity;
import com.elranex.wecare.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日期选择：只能选两个日期之间（含）的日期，初始为第二个日期。
 * 确定时以 RESULT_OK 返回 RESULT_DATE_DETAIL_LIST = [年, 月(从0开始), 日]
 */
public class DatePickerWindow extends BaseActivity {

    public static final String INTENT_LIMIT_DATE = "INTENT_LIMIT_DATE";
    public static final String INTENT_DEFAULT_DATE = "INTENT_DEFAULT_DATE";

    public static final String RESULT_DATE_DETAIL_LIST = "RESULT_DATE_DETAIL_LIST";

    /**
     * @param limitDate   边界日期 {年, 月(从0开始), 日}，可早于或晚于 defaultDate
     * @param defaultDate 初始日期 {年, 月(从0开始), 日}，同时是另一边界
     */
    public static Intent createIntent(Context context, int[] limitDate, int[] defaultDate) {
        return new Intent(context, DatePickerWindow.class)
                .putExtra(INTENT_LIMIT_DATE, limitDate)
                .putExtra(INTENT_DEFAULT_DATE, defaultDate);
    }

    /**
     * @return date 的 0 点（本地时区）；date 不足 3 位时为 now
     */
    public static long getTime(int[] date, long now) {
        // A missing or short array falls back to now itself, not to midnight of today.
        if (date == null || date.length < 3) {
            return now;
        }
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields first, so the result is midnight. The month is zero-based
        // and Calendar is lenient, so {y, 12, 1} rolls over to January of year y + 1.
        calendar.clear();
        calendar.set(date[0], date[1], date[2]);
        return calendar.getTimeInMillis();
    }

    private DatePicker dpDatePicker;
    private long minTime;
    private long maxTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Library_Window);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_date_picker_window);
        exitAnim = 0;

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        dpDatePicker = findView(R.id.library_dpDatePicker);
    }

    @Override
    public void initData() {
        long now = System.currentTimeMillis();
        long limit = getTime(intent.getIntArrayExtra(INTENT_LIMIT_DATE), now);
        long selected = getTime(intent.getIntArrayExtra(INTENT_DEFAULT_DATE), now);
        // Either array may hold the earlier date; min and max sort them, so the default date can
        // be the lower or the upper bound.
        minTime = Math.min(limit, selected);
        maxTime = Math.max(limit, selected);

        dpDatePicker.setMinDate(minTime);
        dpDatePicker.setMaxDate(maxTime);

        Calendar calendar = Calendar.getInstance();
        // The picker opens on the default date, or on today when that date is missing.
        calendar.setTimeInMillis(selected);
        dpDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void initEvent() {
        findView(R.id.library_vDatePickerDim, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.library_tvDatePickerCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.library_tvDatePickerConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearFocus() commits a value still being typed into the picker's fields before
                // the year, month and day are read.
                dpDatePicker.clearFocus();
                setResult(RESULT_OK, new Intent().putIntegerArrayListExtra(RESULT_DATE_DETAIL_LIST,
                        getSelectedDate(dpDatePicker.getYear(), dpDatePicker.getMonth(), dpDatePicker.getDayOfMonth())));
                finish();
            }
        });
    }

    /**
     * @return 限制在 [minTime, maxTime] 内的 [年, 月(从0开始), 日]
     */
    private ArrayList<Integer> getSelectedDate(int year, int month, int day) {
        long time = getTime(new int[] {year, month, day}, System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // Clamping keeps the answer in range even when a bound is now rather than a midnight. For
        // example, with no limit date, minTime is now, so picking today gives today's midnight,
        // which is below minTime. It is clamped to now, which is still today, so the same day is
        // returned.
        calendar.setTimeInMillis(Math.max(minTime, Math.min(maxTime, time)));
        ArrayList<Integer> list = new ArrayList<>();
        list.add(calendar.get(Calendar.YEAR));
        list.add(calendar.get(Calendar.MONTH));
        list.add(calendar.get(Calendar.DAY_OF_MONTH));
        return list;
    }
}
