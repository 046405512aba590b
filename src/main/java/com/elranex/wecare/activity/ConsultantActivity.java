/*
 * Shows one consultant's profile and a Monday-to-Friday booking grid, and from there starts
 * payment or a WeChat share. onCreate reads the employee id; initView builds the views and the
 * shared week Calendar; initData then loads the consultant from CacheManager or the server and
 * fetches that week's work times. onResume and the week and date buttons fetch again. Every fetch
 * goes through getConsultantWorktimesList, which pins mCalendar to the week and hands a copy to
 * updateAdapterByWeek, which rebuilds the day and hour lists in place. A slot passed to
 * setOrderText is kept in mHourBean and read when the bottom button is pressed.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.ui.DatePickerWindow;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.elranex.library.util.TimeUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.DayAdapter;
import com.elranex.wecare.adapter.HourAdapter;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.bean.DayBean;
import com.elranex.wecare.bean.HourBean;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.model.ConsultantWorktime;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.util.AppUtil;
import com.elranex.wecare.util.Constant;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 顾问Activity 顾问主页(没登录/登录也是这个页面)
 */
public class ConsultantActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "ConsultantActivity";

    /**
     * Extra key for the range value; RANGE_ALL and RANGE_RECOMMEND are its values, and onCreate
     * reads it into mRange.
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private Button btnBottom;

    private int mRange = RANGE_ALL;
    /**
     * Set from INTENT_IS_OPEN; when true, finish() returns RESULT_OK with a RESULT_STATUS extra to
     * the caller.
     */
    private boolean mIsOpen = false;
    /**
     * Must be positive after onCreate reads INTENT_ID, or the screen ends through finishWithError;
     * it is also the cache key and the id in the share link.
     */
    private long mEmployeeId = 0;
    /**
     * Null until the cache lookup or the server reply in initData fills it; worktime fetches,
     * booking and sharing all check or read it.
     */
    private Consultant mConsultant;
    private Product mProduct;
    /**
     * Avatar bitmap kept once Glide delivers it and reused as the share thumbnail; it is null
     * until then.
     */
    private Bitmap mThumbnailBitmap = null;
    /**
     * Name of the cached store whose gid matches the consultant's; it stays null when no store
     * matches, and is then left out of the order text.
     */
    private String mStoreName;

    private ImageView mIvConsultantAvatar;
    private TextView mTvConsultantName;
    private TextView mTvConsultantTitle;
    private TextView mTvConsultantBrief;
    private TextView mTvConsultantDescription;
    private TextView mTvConsultantPrice;
    private TextView mTvConsultantCompletedNumber;

    /**
     * State of the expand checkbox and the description's full line count, both read by its
     * listener.
     */
    boolean checked;
    int maxline;

    private TextView tvCurrentMonth, tvCurrentDate;
    private Button btnPreWeek;
    private Button btnNextWeek;
    private GridView gv;
    private GridView gv2;
    private TextView tvOrderName;
    private TextView tvOrderTime;
    Button btnOption1, btnOption2;

    private DayAdapter mDayAdapter;
    private HourAdapter mHourAdapter;
    /**
     * Backing lists owned by the two adapters; updateAdapterByWeek clears and refills these same
     * objects, so assigning a new list would leave the grids showing stale data.
     */
    private List<DayBean> mDaysList = new ArrayList<>();
    private List<HourBean> mHoursList = new ArrayList<>();

    /**
     * Slot last passed to setOrderText; the booking button stops while it is null, and changing
     * weeks does not reset it.
     */
    private HourBean mHourBean = null;

    /**
     * Request code for the date picker that both date buttons start; REQUEST_TO_TIME_PICKER has no
     * action in onActivityResult.
     */
    private static final int REQUEST_TO_DATE_PICKER = 33;
    private static final int REQUEST_TO_TIME_PICKER = 34;
    /**
     * 选择的日期：年、月(从0开始)、日
     */
    private int[] selectedDate = {1971, 0, 1};
    private int[] selectedTime = {12, 0, 0};
    /**
     * Shared week position, created in initWeekAdapter with Sunday as the first day; after each
     * getConsultantWorktimesList it sits on Friday of the shown week.
     */
    private Calendar mCalendar;

    public ConsultantActivity() {
    }

    /**
     * Carries only the range; onCreate also needs a positive INTENT_ID, which this overload leaves
     * unset.
     */
    public static Intent createIntent(Context context, int range) {
        return new Intent(context, ConsultantActivity.class)
                .putExtra(INTENT_RANGE, range);
    }

    public static Intent createIntent(Context context, long employeeId) {
        return new Intent(context, ConsultantActivity.class)
                .putExtra("INTENT_ID", employeeId);
    }

    /**
     * Same as the id overload, plus the flag that makes finish() report RESULT_STATUS back.
     */
    public static Intent createIntent(Context context, long employeeId, boolean isOpen) {
        return new Intent(context, ConsultantActivity.class)
                .putExtra("INTENT_ID", employeeId)
                .putExtra("INTENT_IS_OPEN", isOpen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.consultant_activity, this);

        intent = getIntent();

        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
        mEmployeeId = intent.getLongExtra("INTENT_ID", mEmployeeId);
        // A missing or non-positive id ends the screen here, before any view lookup, so none of
        // the later setup runs.
        if (mEmployeeId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        // initView must come first, because it creates mCalendar and the buttons that the work in
        // initData reads.
        initView();

        initData();

        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume: mConsultant=" + mConsultant);
        if (mConsultant != null) {
            // Fetches the current week again each time the screen returns, so slot status is
            // refreshed; this is skipped while the consultant has not loaded.
            getConsultantWorktimesList(mConsultant.getCid(), mCalendar);
        }

    }

    @Override
    public void finish() {
        // Only screens opened with INTENT_IS_OPEN report back; otherwise the caller gets whatever
        // result was set before.
        if (mIsOpen) {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
        }
        super.finish();
    }

    @Override
    public void initView() {
        mIvConsultantAvatar = findView(R.id.iv_consultant_avatar);
        mTvConsultantName = findView(R.id.tv_consultant_name);
        mTvConsultantTitle = findView(R.id.tv_consultant_title);
        mTvConsultantBrief = findView(R.id.tv_consultant_brief);
        mTvConsultantPrice = findView(R.id.tv_consultant_price);
        mTvConsultantCompletedNumber = findView(R.id.tv_consultant_completed_number);
        mTvConsultantDescription = findView(R.id.tv_consultant_description);

        /*
            设置收起全文Checkbox的逻辑
            问顾问详情内容只显示2行内容
            如果显示的行数大于2，则显示收起全文选项。
         */
        final CheckBox ch = findView(R.id.check_zhankai);
        //课程描述
        mTvConsultantDescription.post(new Runnable() {
            @Override
            public void run() {
                //获取textview的行
                maxline = mTvConsultantDescription.getLineCount();
                // Runs through post, after layout, because getLineCount returns 0 before a layout
                // exists; the toggle is shown only when the text has more than two lines.
                if (mTvConsultantDescription.getLineCount() > 2) {
                    ch.setVisibility(View.VISIBLE);
                } else {
                    ch.setVisibility(View.GONE);
                }
            }
        });

        //点击前
        ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked = isChecked;
                // Checked expands the text to the stored line count and unchecked clamps it back
                // to two lines; the label flips between 收起 and 全文 to match.
                if (isChecked) {
                    ch.setText("收起");
                    mTvConsultantDescription.setMaxLines(maxline);
                    mTvConsultantDescription.postInvalidate();
                } else {
                    mTvConsultantDescription.setMaxLines(2);
                    mTvConsultantDescription.postInvalidate();
                    ch.setText("全文");
                }
            }
        });
        // If the box already holds this state no change occurs, so the listener does not run.
        ch.setChecked(checked);

        tvCurrentMonth = (TextView) findViewById(R.id.tv_current_month);
        tvCurrentDate = (TextView) findViewById(R.id.tvCurrentDate);
        btnPreWeek = (Button) findViewById(R.id.btn_pre_week);
        btnNextWeek = (Button) findViewById(R.id.btn_next_week);
        gv = (GridView) findViewById(R.id.gv);
        gv2 = (GridView) findViewById(R.id.gv2);
        tvOrderName = (TextView) findViewById(R.id.tv_order_name);
        tvOrderTime = (TextView) findViewById(R.id.tv_order_time);
        btnBottom = findViewById(R.id.btn_bottom);

        btnOption1 = (Button) findViewById(R.id.btn_option_1);
        btnOption2 = (Button) findViewById(R.id.btn_option_2);
        // Both date buttons open the same picker with the same arguments and the same request
        // code; onActivityResult handles the result.
        btnOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(DatePickerWindow.createIntent(context, new int[]{1971, 0, 1}, TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
            }
        });
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(DatePickerWindow.createIntent(context, new int[]{1971, 0, 1}, TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
            }
        });

        initWeekAdapter();
    }

    @Override
    public void initData() {
        //初始化公历日期数据
        selectedDate = TimeUtil.getSrcDateDetail(System.currentTimeMillis());
        // Shows the date derived from the current time on the two buttons until setMonthView
        // replaces it on the first fetch.
        setStoreOrderTextByTime();

        // The cache read runs off the UI thread; setConsultantView posts its own view updates back
        // to the UI thread.
        runThread("initData", new Runnable() {
            @Override
            public void run() {
                mConsultant = CacheManager.getInstance().get(Consultant.class, mEmployeeId + "");
                if (mConsultant != null) {
                    setConsultantView(mConsultant);
                    // onResume asks on the UI thread too: the two must not move mCalendar at once
                    runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getConsultantWorktimesList(mConsultant.getCid(), mCalendar);
                        }
                    });
                } else {
                    // On a cache miss the consultant is fetched from the server, with the id
                    // narrowed to int for this call.
                    HttpRequest.getConsultantById((int) mEmployeeId, 122, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            LogUtil.d("resultJson=" + resultJson);
                            if (resultJson == null) {
                                return;
                            }
                            // The reply is a single object, so it is wrapped in brackets and
                            // parsed as a one-element list.
                            List<Consultant> consultantList = JSON.parseArray("[" + resultJson + "]", Consultant.class);

                            // A null reply, or an empty list or null first element, leaves
                            // mConsultant null, so week changes and onResume skip their fetches.
                            if (consultantList != null && !consultantList.isEmpty() && consultantList.get(0) != null) {
                                mConsultant = consultantList.get(0);
                                setConsultantView(mConsultant);
                                getConsultantWorktimesList(mConsultant.getCid(), mCalendar);
                            }
                        }
                    });
                }
            }
        });
        // Runs alongside the consultant load; only the first product is kept and cached under its
        // id, and booking cannot go ahead without it.
        HttpRequest.getConsultantProductInfo(123, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("resultJson=" + resultJson);
                if (resultJson == null) {
                    return;
                }
                List<Product> products = JSON.parseArray(resultJson, Product.class);

                if (products != null && !products.isEmpty() && products.get(0) != null) {
                    mProduct = products.get(0);
                    CacheManager.getInstance().save(Product.class, mProduct, mProduct.getId() + "");
                }
            }
        });
    }

    /**
     * Called from the background thread in initData and from the HTTP reply; the store lookup runs
     * on the calling thread and only the view writes are posted to the UI thread.
     */
    private void setConsultantView(final Consultant consultant) {
        if (consultant == null) {
            Log.w(TAG, "setConsultantView  mConsultant == null >> mConsultant = new User();");
            return;
        }

        // Scans the cached store list; if several stores share the consultant's gid, the last one
        // wins.
        List<Store> list = CacheManager.getInstance().getList(Store.class, "range=" + 0, 0, 10);
        if (list != null) {
            for (Store store : list) {
                if (consultant.getStore_gid().equals(store.getGid())) {
                    mStoreName = store.getName();
                }
            }
        }

        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (consultant.getAvatar() != null) {
                    // Loaded into a Bitmap target rather than straight into the ImageView, so the
                    // same bitmap can be kept for the share thumbnail.
                    Glide.with(context).asBitmap().load(consultant.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            mIvConsultantAvatar.setImageBitmap(resource);
                            mThumbnailBitmap = resource;
                        }
                    });
                }
                mTvConsultantName.setText(consultant.getName());
                mTvConsultantTitle.setText(consultant.getTitle());
                mTvConsultantBrief.setText(consultant.getBrief());
                mTvConsultantPrice.setText("￥ " + consultant.getService_price());
                mTvConsultantCompletedNumber.setText("| 30 天服务 " + consultant.getCompleted_number() + " 人");
                mTvConsultantDescription.setText(consultant.getDescription());
                tvOrderName.setText("已选择：" + consultant.getName() + " " + consultant.getTitle());
                // The price is shown as the consultant holds it; PayActivity later gets the same
                // value as a string.
                btnBottom.setText("￥ " + consultant.getService_price() + " 预约");
            }
        });
    }

    @Override
    public void initEvent() {
        btnBottom.setOnClickListener(this);
        findView(R.id.tv_share).setOnClickListener(this);
    }

    /**
     * Adapters are bound to the shared lists before any data arrives, so the grids start empty and
     * fill on the first worktime reply.
     */
    private void initWeekAdapter() {
        mDayAdapter = new DayAdapter(mDaysList, this);
        mHourAdapter = new HourAdapter(mHoursList, this);
        gv.setAdapter(mDayAdapter);
        gv2.setAdapter(mHourAdapter);

        mCalendar = Calendar.getInstance();
        mCalendar.setFirstDayOfWeek(Calendar.SUNDAY);// whatever the locale, as updateAdapterByWeek expects
        // The first header uses today's month; later headers use the Friday of the shown week.
        setCurrentDate(mCalendar);

        btnPreWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back seven days from where the calendar sits, normally a Friday;
                // getConsultantWorktimesList then resets it to the Monday four days before that
                // earlier Friday. Without a loaded consultant the calendar still moves, but
                // nothing is fetched.
                mCalendar.add(Calendar.DATE, -7);//前一周
                if (mConsultant != null) {
                    getConsultantWorktimesList(mConsultant.getCid(), mCalendar);
                }
            }
        });
        btnNextWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward by seven days, from Friday to the next Friday; the fetch then moves it
                // back to that week's Monday.
                mCalendar.add(Calendar.DATE, 7);//后一周
                if (mConsultant != null) {
                    getConsultantWorktimesList(mConsultant.getCid(), mCalendar);
                }
            }
        });
    }

    /**
     * Copies the calendar's year, 0-based month and day into selectedDate and refreshes the button
     * labels; it is called with the Monday of the week being fetched, so the buttons show that
     * Monday.
     */
    private void setMonthView(Calendar calendar) {
        //设置默认选择为当前月
        selectedDate[0] = calendar.get(Calendar.YEAR);
        selectedDate[1] = calendar.get(Calendar.MONTH);//这个是从0开始的
        selectedDate[2] = calendar.get(Calendar.DAY_OF_MONTH);
        setStoreOrderTextByTime();
    }

    private void getConsultantWorktimesList(long consultantCid, Calendar calendar) {
        // This moves the shared calendar to Monday of its own week for startDate, then to Friday
        // for lastDate. The calendar is left on Friday, and the response callback reads a copy of
        // it taken here, so a later week change cannot move the week it shows.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        setMonthView(calendar);

        // yyyyMMdd gives the compact dates the request takes: startDate is the Monday and lastDate
        // the Friday four days later.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String startDate = sdf.format(calendar.getTime());
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        String lastDate = sdf.format(calendar.getTime());
        final Calendar week = (Calendar) calendar.clone();
        LogUtil.d("startDate=" + startDate + ", lastDate=" + lastDate);
        HttpRequest.getConsultantWorktimesList(0, 0, consultantCid, startDate, lastDate, 123, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                LogUtil.d("" + resultJson);
                // On a null reply the buttons already show the new Monday, but the grids keep the
                // previous week's data.
                if (resultJson == null) {
                    return;
                }

                // Parsed on the callback's thread; only the list rebuild is posted to the UI
                // thread.
                final List<ConsultantWorktime> consultantWorktimesList = JSON.parseArray(resultJson, ConsultantWorktime.class);

                runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateAdapterByWeek(week, consultantWorktimesList, mDaysList, mDayAdapter, mHoursList, mHourAdapter);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds five DayBeans and twenty-five HourBeans (five hours for each weekday) into the
     * adapters' own lists, then notifies both adapters. The calendar passed in is the copy from
     * getConsultantWorktimesList, and this method moves it.
     */
    private void updateAdapterByWeek(Calendar calendar, List<ConsultantWorktime> consultantWorktimesList, List<DayBean> daysList, DayAdapter dayAdapter, List<HourBean> hoursList, HourAdapter hourAdapter) {
        daysList.clear();
        hoursList.clear();
        // The header takes its month from the copy while it is still on Friday, so a week running
        // from Monday in one month to Friday in the next shows the later month.
        setCurrentDate(calendar);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);//先定位到星期日，循环中逐日加一得到周一至周五
        int ONE_DAY = 1;
        for (int i = 0; i < 5; i++) {
            calendar.add(Calendar.DATE, ONE_DAY);
            DayBean dayBean = new DayBean();
            dayBean.setYear(calendar.get(Calendar.YEAR));
            dayBean.setMonth(calendar.get(Calendar.MONTH) + 1);
            dayBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            daysList.add(dayBean);

            //筛选出当天的工作时间
            List<ConsultantWorktime> subConsultantWorktimesList = new ArrayList<>();
            // Each worktime's date is parsed and compared by day; with no worktimes, every day
            // gets an empty sub-list.
            if (consultantWorktimesList != null && consultantWorktimesList.size() > 0) {
                Date date = calendar.getTime();
                for (ConsultantWorktime consultantWorktime : consultantWorktimesList) {
                    Date consultantWorktimeDate = AppUtil.parseDate(consultantWorktime.getDate());
                    if (AppUtil.isSameDay(date, consultantWorktimeDate)) {
                        subConsultantWorktimesList.add(consultantWorktime);
                    }
                }
            }

            //可预约时段：9-10 点和 14-16 点
            for (int j = 0; j < 24; j++) {
                // Hours 9, 10, 14, 15 and 16 pass this test, so each weekday gets five slots.
                if ((j >= 9 && j <= 10) || (j >= 14 && j <= 16)) {
                    HourBean hourBean = new HourBean();
                    hourBean.setYear(calendar.get(Calendar.YEAR));
                    hourBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                    hourBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                    hourBean.setHour(j);
                    // A slot takes its status and id from the worktime whose period_start equals
                    // its hour; with several matches the last one wins, and with none the bean
                    // keeps whatever HourBean starts with.
                    if (subConsultantWorktimesList.size() > 0) {
                        for (ConsultantWorktime consultantWorktime : subConsultantWorktimesList) {
                            if (j == consultantWorktime.getPeriod_start()) {
                                hourBean.setStatus(consultantWorktime.getStatus());
                                hourBean.setWorkTimeId(consultantWorktime.getId());
                            }
                        }
                    }
                    LogUtil.d("++ " + hourBean.toDateString());
                    hoursList.add(hourBean);
                }
            }
        }
        //将calendar 转到本周的开始
        calendar.add(Calendar.DATE, -4);
        dayAdapter.notifyDataSetChanged();
        hourAdapter.notifyDataSetChanged();
    }

    private void setCurrentDate(Calendar calendar) {
        // Calendar months are 0-based, hence the +1 in both labels.
        tvCurrentMonth.setText((calendar.get(Calendar.MONTH) + 1) + " 月");
        tvCurrentDate.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
    }

    /**
     * Builds text such as year年month月day日 9:00 for hour 9, adds the store name when it is known,
     * and records the slot for the booking button.
     */
    public void setOrderText(HourBean hourBean) {
        String orderText = hourBean.getYear() + "年" + hourBean.getMonth() + "月" + hourBean.getDay() + "日 ";
        orderText += hourBean.getHour() + ":00 ";
        if (!TextUtils.isEmpty(mStoreName)) {
            orderText += mStoreName;
        }
        tvOrderTime.setText(orderText);
        mHourBean = hourBean;
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag closes the screen.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom: // 预约支付
                // Booking needs a chosen slot, then a login, then the product loaded in initData;
                // a logged-out user is sent to LoginActivity instead.
                if (mHourBean == null) {
                    showLongToast("请选择有效的预约时间");
                    return;
                }
                if (WecareApplication.getInstance().isLoggedIn()) {
                    if (mProduct != null) {
                        // Passes the product id, the price as text, the consultant name and the
                        // chosen worktime id to PayActivity.
                        toActivity(PayActivity.createIntent(context, mProduct.getId(), mConsultant.getService_price() + "", mConsultant.getName(), mHourBean.getWorkTimeId()));
                    } else {
                        showLongToast("获取顾问数据错误");
                    }
                } else {
                    toActivity(LoginActivity.createIntent(context));
                }
                break;

            case R.id.tv_share:
                shareByWx();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果不是成功的状态码，直接返回
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is dropped before the request code is looked at.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_TIME_PICKER: {
            }
            break;
            case REQUEST_TO_DATE_PICKER:
                if (data != null) {
                    ArrayList<Integer> list = data.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // Needs at least year, month and day; extra entries are copied too, but only
                    // the first three are read.
                    if (list != null && list.size() >= 3) {
                        selectedDate = new int[list.size()];
                        for (int i = 0; i < list.size(); i++) {
                            selectedDate[i] = list.get(i);
                        }
                        // The labels show the picked day only until getConsultantWorktimesList
                        // below calls setMonthView and replaces them with that week's Monday.
                        setStoreOrderTextByTime();
                        try {
                            // Month is 0-based in selectedDate, so 1 is added; a single-digit
                            // month or day still parses under yyyy-MM-dd. If parsing fails,
                            // mCalendar keeps its old position and that week is fetched again.
                            String dateStr = selectedDate[0] + "-" + (selectedDate[1] + 1) + "-" + selectedDate[2];
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = sdf.parse(dateStr);
                            mCalendar.setTime(date);
                        }catch (Exception ignored) {
                        }
                        if (mConsultant != null) {
                            getConsultantWorktimesList(mConsultant.getCid(), mCalendar);
                        }
                    }
                }
                break;
        }
    }

    /**
     * 跟日期有关的按钮文字设置
     */
    public void setStoreOrderTextByTime() {
        // Year on the first button; the 1-based month and the day on the second, both taken from
        // selectedDate.
        btnOption1.setText(selectedDate[0] + "年");
        btnOption2.setText(selectedDate[1] + 1 + "月" + selectedDate[2] + "日");
    }

    //微信分享
    private void shareByWx() {
        // Nothing is shared until the consultant has loaded.
        if (mConsultant == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared page link carries mEmployeeId as the employee_id query value.
        webpage.webpageUrl = "https://api.wecare.example/launch.html?employee_id=" + mEmployeeId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mConsultant.getName();
        msg.description = "我在留学小管家发现了一个不错的留学顾问，赶快来看看吧。";
        if (mThumbnailBitmap != null) {
            // The avatar is scaled to a WX_THUMB_SIZE square before it is used as the share
            // thumbnail.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(mThumbnailBitmap, Constant.WX_THUMB_SIZE, Constant.WX_THUMB_SIZE, true);
            msg.thumbData = AppUtil.bmpToByteArray(scaledBitmap, true);
        } else {
            // Before the avatar has arrived, the small app logo is used as the thumbnail.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo_small);
            msg.thumbData = AppUtil.bmpToByteArray(bmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = AppUtil.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the webpage to a WeChat chat rather than to Moments.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        WecareApplication.getInstance().getWxApi().sendReq(req);
    }
}
