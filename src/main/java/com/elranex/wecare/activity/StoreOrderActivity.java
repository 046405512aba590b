/*
 * Lets a logged-in user book a free store visit by choosing a date, a morning or afternoon slot
 * and a store from a fetched list. The year and date buttons open a date picker, and the third
 * button opens a two-item bottom menu. Their results come back through onActivityResult, which
 * updates selectedDate or isAM and rewrites the summary text. The store is chosen through the
 * public setStoreOrderText(String, Store). The bottom button checks the store, the date and the
 * login in that order before orderStore sends the booking, and a non-null reply leads to the pay
 * result screen for a zero-price order.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.ui.BottomMenuWindow;
import com.elranex.library.ui.DatePickerWindow;
import com.elranex.library.util.JSON;
import com.elranex.library.util.TimeUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.StoreOrderAdapter;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Order;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreOrderActivity extends BaseHttpListActivity<Store, ListView, StoreOrderAdapter> implements OnBottomDragListener, CacheCallBack<Store> {

    private static final String TAG = "StoreListActivity";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, StoreOrderActivity.class).putExtra(INTENT_RANGE, range);
    }

    private int mRange = RANGE_ALL;
    /**
     * The first two buttons show the selected year and month/day; the third opens the
     * morning/afternoon menu.
     */
    Button btnOption1,btnOption2,btnOption3;
    TextView tvOrderText;
    /**
     * Menu items in order, so item 0 is morning and item 1 is afternoon, matching the ids handled
     * in onActivityResult.
     */
    private String[] mSelectorText = {"上午","下午"};
    /**
     * Request codes that tell onActivityResult which picker returned.
     */
    private final static int REQUEST_TO_BOTTOM_MENU = 31;
    private final static int REQUEST_TO_DATE_PICKER = 33;
    private final static int REQUEST_TO_TIME_PICKER = 34;
    /**
     * Holds the year, the zero-based month and the day; the month is shown and sent as
     * selectedDate[1] + 1. initData and the date picker result replace it.
     */
    private int[] selectedDate = {1971, 0, 1};
    private int[] selectedTime = {12, 0, 0};
    /**
     * true selects the morning slot (10:00 in orderStore), false the afternoon slot (14:00).
     */
    private boolean isAM = true;
    /**
     * Stays null until setStoreOrderText(String, Store) is given a store, and booking is refused
     * while it is null.
     */
    private  Store selectedStore = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_order_activity, this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        initCache(this);

        initView();
        initData();
        initEvent();

        HttpRequest.getStoreList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
        btnOption1 = (Button) findViewById(R.id.btn_option_1);
        btnOption2 = findViewById(R.id.btn_option_2);
        btnOption3 = findViewById(R.id.btn_option_3);
        tvOrderText = findViewById(R.id.tv_order_time);

    }

    @Override
    public void setList(final List<Store> list) {
        setList(new AdapterCallBack<StoreOrderAdapter>() {

            @Override
            public StoreOrderAdapter createAdapter() {
                return new StoreOrderAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Starts from the current time, so the buttons show this date until the user picks
        // another.
        selectedDate = TimeUtil.getSrcDateDetail(System.currentTimeMillis());
        btnOption1.setText(selectedDate[0] + "年");
        btnOption2.setText((selectedDate[1] + 1) + "月" + selectedDate[2] + "日");
        tvOrderText.setText("请选择希望预约的时间和门店");
    }

    @Override
    public void getListAsync(int page) {
        HttpRequest.getStoreList(mRange, 0, 0, this);
    }

    @Override
    public List<Store> parseArray(String json) {
        return JSON.parseArray(json, Store.class);
    }

    @Override
    public Class<Store> getCacheClass() {
        return Store.class;
    }
    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Store item) {
        return item == null ? null : item.getId() + "";
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
        findViewById(R.id.btn_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: a store must be chosen, then the date must be later
                // than now, then a logged-in user is required. A logged-out user is sent to login
                // and no booking is made.
                if(selectedStore == null){
                    showLongToast("请选择门店");
                }else if(!isAfterCurrentTime(selectedDate)){
                    showLongToast("请选择今天之后的日期");
                }else {
                    if (WecareApplication.getInstance().isLoggedIn()) {
                        orderStore();
                    }else {
                        toActivity(LoginActivity.createIntent(context));
                    }
                }
            }
        });
        btnOption1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date buttons open the same picker and return under REQUEST_TO_DATE_PICKER;
                // the fixed {2030, 0, 1} array and the current date detail are passed to it.
                toActivity(DatePickerWindow.createIntent(context, new int[] {2030, 0, 1}, TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
            }
        });
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(DatePickerWindow.createIntent(context, new int[] {2030, 0, 1}, TimeUtil.getDateDetail(System.currentTimeMillis())), REQUEST_TO_DATE_PICKER, false);
            }
        });
        btnOption3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu result returns under REQUEST_TO_BOTTOM_MENU with the chosen item's
                // index.
                toActivity(BottomMenuWindow.createIntent(context, mSelectorText)
                        .putExtra("INTENT_TITLE", "请选择"), REQUEST_TO_BOTTOM_MENU, false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;  // 只处理成功的
        }
        switch (requestCode) {
            case REQUEST_TO_BOTTOM_MENU:
                if (intent != null) {
                    int id = intent.getIntExtra("RESULT_ITEM_ID", -1);
                    if (id >= 0) {
                        // Index 0 selects morning and index 1 afternoon. Any other non-negative
                        // index keeps isAM as it was but still refreshes the text.
                        if(id == 0){
                            isAM = true;

                        }else if (id == 1){
                            isAM = false;
                        }
                        setStoreOrderText();
                    }
                }
                break;
            case REQUEST_TO_DATE_PICKER:
                if (intent != null) {
                    ArrayList<Integer> list = intent.getIntegerArrayListExtra("RESULT_DATE_DETAIL_LIST");
                    // At least three entries are needed because year, month and day are read from
                    // indices 0 to 2; the new array takes the list's full length.
                    if (list != null && list.size() >= 3) {
                        selectedDate = new int[list.size()];
                        for (int i = 0; i < list.size(); i++){
                            selectedDate[i] = list.get(i);
                        }
                        setStoreOrderTextBySelectedTime();
                    }
                }
                break;
        }
    }

    /**
     * Today's date is rejected: calTarget then equals the current instant, so after returns false
     * and only tomorrow or later passes. A null array, or one with fewer than three entries, also
     * returns false.
     */
    public boolean isAfterCurrentTime(int[] date){
        if (date == null || date.length < 3) {
            return false;
        }
        // calTarget keeps the current time of day. Only its year, month and day are replaced by
        // date, with date[1] zero-based as Calendar expects.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Calendar calTarget = (Calendar) calendar.clone();
        calTarget.set(date[0], date[1], date[2]);
        return calTarget.after(calendar);
    }
    private void orderStore(){
        String timeString = "";
        if(isAM){
            timeString = " 10:00";
        }else {
            timeString = " 14:00";
        }
        // For example, selectedDate {y, 2, 9} in the afternoon gives "y-3-9 14:00", with no zero
        // padding on the month or day.
        String time = selectedDate[0]+"-"+(selectedDate[1]+1)+"-"+selectedDate[2]+timeString;

        // Sends the booking with the current user's token, the chosen store id and the time
        // string; the other numeric arguments are fixed.
        HttpRequest.orderStoreByToken(WecareApplication.getInstance().getCurrentUserToken()
                , 20, 0, selectedStore.getId(),time ,123, new OnHttpResponseListener() {

                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception error) {
                        if(result == null){
                            showLongToast("预约失败");
                        }else {
                            // The reply is a single object, so it is wrapped in brackets to parse
                            // as a one-element array.
                            List<Order> res = JSON.parseArray("[" + result + "]", Order.class);
                            if(res != null && res.get(0) != null){
                                toPayResult(res.get(0));
                            }
                        }
                    }
                });
    }


    /**
     * The pay result screen gets a locally built free order with price 0 and status 1. This screen
     * then finishes, so going back does not return to the form.
     */
    private void toPayResult(Order result){
        Order order = new Order();
        order.setTitle("免费预约门店咨询");
        order.setPrice(0);
        order.setStatus(1);
        toActivity(PayResultActivity.createIntent(context, order));
        finish();
    }
    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row clicks are only logged; selectedStore is set only by setStoreOrderText(String,
        // Store).
        LogUtil.d("StoreListActivity onItemClick id " + id);
    }

    /**
     * Sets the chosen store. null clears the choice and restores the prompt text; any other store
     * rebuilds the booking summary.
     */
    public void setStoreOrderText(String title, Store store){
        selectedStore = store;
        if(store != null){
            setStoreOrderText();
        }else {
            tvOrderText.setText("请选择希望预约的时间和门店");
        }

    }
    /**
     * Updates the two date buttons from selectedDate before rebuilding the summary.
     */
    public void setStoreOrderTextBySelectedTime(){
        btnOption1.setText(selectedDate[0] + "年");
        btnOption2.setText((selectedDate[1] + 1) + "月" + selectedDate[2] + "日");
        setStoreOrderText();
    }
    /**
     * Builds the summary from the date, the 上午 or 下午 slot and the store name after " | ". When no
     * store is selected, a fixed store name is shown.
     */
    private void setStoreOrderText(){
        String storeName;
        if (selectedStore != null) {
            storeName = selectedStore.getName();
        }else {
            storeName = "北京旗舰店";
        }

        String str = "已预约\n" + selectedDate[0] + " 年 " + (selectedDate[1] + 1) + " 月 " + selectedDate[2] + " 日 ";
        if(isAM){
            str += "上午";
        }else {
            str += "下午";
        }
        str += " | " + storeName;

        tvOrderText.setText(str);
    }
}
