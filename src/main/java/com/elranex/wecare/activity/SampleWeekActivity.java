/*
 * Shows a sample weekly booking grid. One GridView lists Monday to Friday of the week around a
 * shared Calendar, and a second lists the bookable hours of those days. initAdapter creates both
 * lists and adapters and fills them once through updateAdapterByWeek. It then hands the same
 * Calendar, lists and adapters to the previous-week and next-week buttons, which shift the
 * Calendar by seven days and rebuild. updateAdapterByWeek changes the Calendar while filling and
 * leaves it on Monday, so each press starts from that Monday. A month-grid builder and day-count
 * helpers fill the same DayBean list shape.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.wecare.R;
import com.elranex.wecare.adapter.DayAdapter;
import com.elranex.wecare.adapter.HourAdapter;
import com.elranex.wecare.bean.DayBean;
import com.elranex.wecare.bean.HourBean;
import com.elranex.wecare.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SampleWeekActivity extends AppCompatActivity {

    /**
     * Header showing the year and month of the Calendar, as written by setCurrentDate.
     */
    private TextView tvCurrentDate;

    /**
     * gv shows the day cells and gv2 the hour slots.
     */
    private GridView gv;
    private GridView gv2;


    private Button btnPreWeek,btnNextWeek;

    public static Intent createIntent(Context context)
    {
        return new Intent(context, SampleWeekActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_view);
        initView();

    }

    private void initView() {
        tvCurrentDate = (TextView) findViewById(R.id.tvCurrentDate);
        btnPreWeek = (Button) findViewById(R.id.btn_pre_week);
        btnNextWeek = (Button) findViewById(R.id.btn_next_week);
        gv = (GridView) findViewById(R.id.gv);
        gv2 = (GridView) findViewById(R.id.gv2);
        initAdapter();
    }



    private void initAdapter() {
        // The lists and adapters are final and captured by both listeners, which clear and refill
        // the same lists in place; the adapters pick up the changes on notifyDataSetChanged.
        final List<DayBean> dataList = new ArrayList<DayBean>();
        final DayAdapter adapter = new DayAdapter(dataList, this);

        final List<HourBean> hourList = new ArrayList<HourBean>();
        final HourAdapter hourAdapter = new HourAdapter(hourList,this);

        gv.setAdapter(adapter);
        gv2.setAdapter(hourAdapter);
        final Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);// whatever the locale, as updateAdapterByWeek expects
        // 設定目前選擇日期
        setCurrentDate(calendar);
        updateAdapterByWeek(calendar,dataList,adapter,hourList,hourAdapter);

        btnPreWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lenient Calendar rolls a day below 1 into the previous month: day 3 minus 7 is
                // -4, which becomes the 26th of a 30-day previous month.
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-7);
                updateAdapterByWeek( calendar,dataList,adapter,hourList,hourAdapter);
            }
        });

        btnNextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+7);
                updateAdapterByWeek( calendar,dataList,adapter,hourList,hourAdapter);
            }
        });
    }

    //按周显示日历
    private void updateAdapterByWeek(Calendar calendar, final List<DayBean> dataList, DayAdapter adapter, final List<HourBean> hourList, HourAdapter hourAdapter) {
        // The header is set before the Calendar moves, so it shows the month of the incoming date,
        // even when the Friday of that week falls in the next month.
        dataList.clear();//清空数据
        hourList.clear();
        // 設定目前選擇日期
        setCurrentDate(calendar);
        //设置日期为一周中第一天
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

        //添加周一到周五
        for (int i = 0; i < 5; i++) {
            // The day advances before it is read, so starting from Sunday the five beans are
            // Monday to Friday; a day past the month's end rolls into the next month.
            calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+1);
            //添加当前天
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);//月份从0开始的
            bean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            dataList.add(bean);
            for (int j = 0; j < 24; j++) {
                // && binds tighter than ||, so the slots are hours 9, 10, 14, 15 and 16: five per
                // day and 25 per week.
                if(j >=9&&j<=10||j>=14&&j<=16){
                    final HourBean hourBean = new HourBean();
                    hourBean.setYear(calendar.get(Calendar.YEAR));
                    hourBean.setMonth(calendar.get(Calendar.MONTH) + 1);//月份从0开始的
                    hourBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                    hourBean.setHour(j);
                    hourBean.setStatus(0);// 示例周：每个时段都可预约
                    LogUtil.d("++ " + hourBean.toDateString());
                    hourList.add(hourBean);
                }

            }

        }
        //回到本周一
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)- 4);
        // Both adapters refresh only after the whole week has been built.
        adapter.notifyDataSetChanged();
        hourAdapter.notifyDataSetChanged();
    }

    //按月显示日历
    private void updateAdapterByMonth(Calendar calendar, List<DayBean> dataList, DayAdapter adapter) {
        //获取日历中的数据
        dataList.clear();//清空数据
        // 設定目前選擇日期
        setCurrentDate(calendar);
        //设置日期为第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //设置一个月中第一天是星期几
        int firstDayWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        //获取上个月最后一天的日期
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
        // The Calendar is on day 1 here, so stepping back a month cannot overflow; getMonthDays
        // takes a 1-based month.
        int lastMonthMaxDay = getMonthDays(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        //添加上个月占位数据
        for (int i = 0; i < firstDayWeek; i++) {
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);//月份从0开始的
            // A month starting on Wednesday gives firstDayWeek 3; after a 30-day month, the
            // leading cells are 28, 29 and 30.
            bean.setDay(lastMonthMaxDay - firstDayWeek + i + 1);
            bean.setCurrentDay(false);
            bean.setCurrentMonth(false);
            dataList.add(bean);
        }
        //设置当前日期为本月的
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        //设置本月最大天数
        int currentMonthMaxDay = getMonthDays(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        for (int i = 0; i < currentMonthMaxDay; i++) {
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);//月份从0开始的
            bean.setDay(i + 1);
            //标记今天
            if (getFormatTime("yyyy-M-d", Calendar.getInstance().getTime()).contentEquals(getFormatTime("yyyy-M-", calendar.getTime()) + (i + 1))) {
                bean.setCurrentDay(true);
            } else {
                bean.setCurrentDay(false);
            }
            bean.setCurrentMonth(true);
            dataList.add(bean);
        }
        //设置后面占位数据
        //设置当前日期为下月的
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        // Weekday of the next month's first day, with Sunday as 0; 7 minus this many trailing
        // cells are added. Wednesday gives 3 and four cells, days 1 to 4, while Sunday gives
        // seven.
        int nextMonthDayWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int j = 0;
        for (int i = 0; i < 7 - nextMonthDayWeek; i++) {
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);
            bean.setDay(j + 1);
            j++;
            bean.setCurrentDay(false);
            bean.setCurrentMonth(false);
            dataList.add(bean);
        }
        // The Calendar is still on day 1, so the step back below lands on day 1 of the month
        // shown, not on the original day.
        adapter.notifyDataSetChanged();

        //恢复到本月
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
    }

    private void setCurrentDate(Calendar calendar) {
        // MONTH is 0-based, hence the +1 for display.
        tvCurrentDate.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
    }

    // 是否闰年
    public boolean isRunYear(int year) {
        // Gregorian leap-year rule: 2000 is a leap year, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    // 根据格式返回时间
    public static String getFormatTime(String format, Date date) {
        // Builds a new SimpleDateFormat on each call, so calls share no formatter state.
        return new SimpleDateFormat(format, Locale.CHINESE).format(date);
    }

    // 获取每个月的天数
    public int getMonthDays(int month, int year) {
        // month runs from 1 to 12; any month not listed, including values outside that range, gets
        // 31.
        int day = 31;
        switch (month) {
            case 2:
                day = isRunYear(year) ? 29 : 28;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
        }
        return day;
    }
}
