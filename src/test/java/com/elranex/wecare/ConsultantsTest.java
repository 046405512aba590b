/*
 * Exercises the Consultants tab and its two bookings by driving the app's own screens: the tab
 * list and banner, a consultant's week grid of slots, paying for a chosen slot, and a store visit
 * with date and half-day. Screens are started through AppRun, which waits for HTTP calls and
 * threads, and the activities each screen asks for are followed with AppRun.next, with menus and
 * date windows handing their choices back through AppRun.returnResult. Orders placed are then read
 * from the server by token to check what was posted. The helpers at the end find the tab's
 * fragment view, bind list rows, pick dates, read slot images and simulate a pull.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elranex.library.manager.CacheManager;
import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.activity.InfoOneActivity;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.PayResultActivity;
import com.elranex.wecare.activity.StoreOrderActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.bean.HourBean;
import com.elranex.wecare.fragment.ConsultantsTabFragment;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Consultants tab, booking a consultant, booking a store visit; run from the main
 * tabs against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConsultantsTest {

    @Before
    public void setUp() {
        // Must stay ahead of StubServer.reset, since loading AppRun is what starts the server.
        AppRun.logout();   // first: AppRun starts the server
        StubServer.reset();
    }

    @Test
    public void consultantsTabShowsSortedConsultantsAndItsEntries() {
        Activity main = consultantsTab();
        View tab = tabView(main);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The banner view holds its ViewPager as child 0; two pages are loaded.
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());

        // One more than the four consultants: the adapter keeps a single extra item even with no
        // data, as the refresh test shows, and the consultants sit at rows 1 to 4.
        assertEquals(5, list.getAdapter().getItemCount());
        // AppRun.texts joins each visible non-empty TextView with " | ", so this is the whole row
        // read in view order.
        assertEquals("王晓 | 资深留学顾问 | 英美名校申请，从业8年 | ￥ 300 |   |  30 天服务 26 人 | 北京旗舰店 | ", row(list, 1));
        assertTrue(row(list, 2).startsWith("刘洋") && row(list, 2).endsWith("北京旗舰店 | "));
        assertTrue(row(list, 3).startsWith("陈静") && row(list, 3).endsWith("上海徐汇店 | "));
        assertTrue(row(list, 4).startsWith("黄敏") && row(list, 4).endsWith("广州天河店 | "));

        // The row view is bound outside the list, but its click handler is set by the adapter, so
        // the click still opens the consultant page.
        rowView(list, 3).performClick();
        AppRun.settle();
        Activity consultant = AppRun.next(main);
        assertEquals("陈静", text(consultant, R.id.tv_consultant_name));

        tab.findViewById(R.id.view_report).performClick();
        // Not logged in yet, so the report entry asks for a login first.
        assertEquals(LoginActivity.class.getName(), nextClass(main));
        AppRun.login("13800000001");
        tab.findViewById(R.id.view_report).performClick();
        assertEquals(InfoOneActivity.class.getName(), nextClass(main));
        // The store entry opens the booking page once logged in.
        tab.findViewById(R.id.view_store).performClick();
        assertEquals(StoreOrderActivity.class.getName(), nextClass(main));
    }

    /** The refresh goes out with request code -page (0): its reply must reach the list. */
    @Test
    public void pullToRefreshReloadsTheList() {
        Activity main = consultantsTab();
        RecyclerView list = tabView(main).findViewById(R.id.recyclerView);
        ((BaseQuickAdapter<?, ?>) list.getAdapter()).replaceData(new ArrayList<>());
        // Empty data leaves only the adapter's one extra item.
        assertEquals(1, list.getAdapter().getItemCount());

        pull(tabView(main).findViewById(R.id.refreshLayout));
        // Two seconds of clock let the refresh's delayed work and its request finish before the
        // count is checked.
        AppRun.advance(2000);
        assertEquals(5, list.getAdapter().getItemCount());
    }

    /** Products tab never opened: the consultation product still reaches PayActivity. */
    @Test
    public void bookingAConsultantPaysForTheChosenWorkTime() {
        // Stores null as the cached Product under key 21, the id the pay intent carries below, so
        // the product has to come from elsewhere than that cache.
        CacheManager.getInstance().save(Product.class, null, "21");
        AppRun.login("13800000001");
        Activity main = consultantsTab();
        rowView((RecyclerView) tabView(main).findViewById(R.id.recyclerView), 1).performClick();
        AppRun.settle();
        Activity consultant = AppRun.next(main);
        assertTrue(AppRun.texts(consultant.getWindow().getDecorView()).startsWith(
                "顾问主页 | 分享 | 王晓 | 资深留学顾问 | 英美名校申请，从业8年 | ￥ 300 | | 30 天服务 26 人 | 擅长英美研究生"));

        GridView slots = consultant.findViewById(R.id.gv2);
        // Position 1 is row 0 (9:00), column 1 (Tuesday) of the week grid.
        HourBean slot = (HourBean) slots.getAdapter().getItem(1);   // Tuesday 9:00, free
        assertEquals(0, slot.getStatus());
        slots.getChildAt(1).performClick();
        // The label is built from the slot's own year, month and day plus the consultant's store,
        // so it holds in any week the test runs.
        assertEquals(slot.getYear() + "年" + slot.getMonth() + "月" + slot.getDay() + "日 9:00 北京旗舰店",
                text(consultant, R.id.tv_order_time));

        AppRun.click(consultant, R.id.btn_bottom);
        // Peek leaves the intent queued so AppRun.next can still start it.
        Intent toPay = shadowOf(consultant).peekNextStartedActivity();
        assertEquals(21, toPay.getLongExtra("INTENT_ID", 0));
        assertEquals(slot.getWorkTimeId(), toPay.getLongExtra("INTENT_WORK_TIME_ID", 0));
        Activity pay = AppRun.next(consultant);
        assertEquals("顾问一对一咨询 王晓", text(pay, R.id.tv_product_name));
        assertEquals("¥300", text(pay, R.id.tv_product_price));

        // The second payment choice; the result page below reports failure for it.
        AppRun.click(pay, R.id.checkbox_2);
        AppRun.click(pay, R.id.btn_bottom);
        // The payment runs off the main thread, so the result page appears only after some clock
        // time.
        Activity result = nextWhenStarted(pay);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("支付失败", text(result, R.id.tv_pay_result));
        JSONObject order = serverOrders().getJSONObject(0);
        assertEquals(slot.getWorkTimeId(), order.getLongValue("work_time"));
        // The order exists even though payment failed; status 0 and the consultant's price of 300
        // are what was posted.
        assertEquals(0, order.getIntValue("status"));
        assertEquals(300, order.getIntValue("price"));

        // the booked slot is no longer free
        Activity again = AppRun.start(ConsultantActivity.class, ConsultantActivity.createIntent(main, 1L));
        // A fresh page reloads the slots, and the same Tuesday 9:00 slot now reports status 1.
        assertEquals(1, ((HourBean) ((GridView) again.findViewById(R.id.gv2)).getAdapter().getItem(1)).getStatus());
    }

    /** 陈静 works Mon/Wed/Fri 9, 10, 14, 15; Fri 14:00 is taken; the rest are rest slots. */
    @Test
    public void slotsShowFreeTakenAndRestAndOnlyFreeOnesArePicked() {
        Activity consultant = AppRun.start(ConsultantActivity.class,
                ConsultantActivity.createIntent(RuntimeEnvironment.getApplication(), 2L));
        GridView slots = consultant.findViewById(R.id.gv2);
        // Five hour rows times five weekday columns give 25 cells; with rows 9, 10, 14, 15, 16,
        // Fri 14:00 is row 2, column 4, that is 2 * 5 + 4 = 14.
        assertEquals(25, slots.getChildCount());
        // grid position = hour row * 5 + weekday column
        assertEquals(R.drawable.calendar_able_select, image(slots, 0));      // Mon 9:00
        assertEquals(R.drawable.calendar_unable_select, image(slots, 14));   // Fri 14:00
        assertEquals(R.drawable.calendar_rest, image(slots, 1));             // Tue 9:00
        assertEquals(R.drawable.calendar_rest, image(slots, 20));            // Mon 16:00

        slots.getChildAt(14).performClick();
        slots.getChildAt(1).performClick();
        // Clicks on the taken slot and on a rest slot select nothing, so the label stays empty.
        assertEquals("", text(consultant, R.id.tv_order_time));
        slots.getChildAt(0).performClick();
        assertEquals(R.drawable.calendar_selected, image(slots, 0));
        assertTrue(text(consultant, R.id.tv_order_time).contains("日 9:00"));
    }

    @Test
    @Config(qualifiers = "+en-rGB")   // a week that starts on Monday
    public void weeksMoveByButtonsAndByThePickedDate() {
        Activity consultant = AppRun.start(ConsultantActivity.class,
                ConsultantActivity.createIntent(RuntimeEnvironment.getApplication(), 1L));
        GridView slots = consultant.findViewById(R.id.gv2);
        Calendar monday = day(slots);
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));

        AppRun.click(consultant, R.id.btn_next_week);
        Calendar next = (Calendar) monday.clone();
        next.add(Calendar.DATE, 7);
        assertEquals(next, day(slots));
        // Item 5 is row 1, Monday 10:00, and stays free.
        assertEquals(1, ((HourBean) slots.getAdapter().getItem(0)).getStatus());   // Mon 9:00 taken every week
        assertEquals(0, ((HourBean) slots.getAdapter().getItem(5)).getStatus());
        AppRun.click(consultant, R.id.btn_pre_week);
        assertEquals(monday, day(slots));

        // Picking a date a week back moves the grid to the week that holds it.
        pickDate(consultant, -7);
        Calendar before = (Calendar) monday.clone();
        before.add(Calendar.DATE, -7);
        assertEquals(before, day(slots));
        assertEquals(1, ((HourBean) slots.getAdapter().getItem(0)).getStatus());

        Activity none = AppRun.start(ConsultantActivity.class,   // no such consultant: nothing loaded
                ConsultantActivity.createIntent(RuntimeEnvironment.getApplication(), 99L));
        // These clicks on a page with nothing loaded must not throw and must open nothing.
        AppRun.click(none, R.id.btn_next_week);
        AppRun.click(none, R.id.btn_pre_week);
        pickDate(none, 1);
        AppRun.click(none, R.id.tv_share);
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    /** "预约" needs a slot, then a login, then the consultation product. */
    @Test
    public void bookingChecksTheSlotTheLoginAndTheProduct() throws Exception {
        Activity consultant = AppRun.start(ConsultantActivity.class,
                ConsultantActivity.createIntent(RuntimeEnvironment.getApplication(), 1L));
        // No slot chosen yet.
        AppRun.click(consultant, R.id.btn_bottom);
        assertEquals("请选择有效的预约时间", ShadowToast.getTextOfLatestToast());
        ((GridView) consultant.findViewById(R.id.gv2)).getChildAt(1).performClick();
        AppRun.click(consultant, R.id.btn_bottom);
        // A valid slot, but no login: the login screen comes next.
        assertEquals(LoginActivity.class.getName(), nextClass(consultant));

        AppRun.login("13800000001");
        java.lang.reflect.Field product = ConsultantActivity.class.getDeclaredField("mProduct");
        product.setAccessible(true);
        // Reflection reaches the private field; the check order is slot, then login, then product.
        product.set(consultant, null);   // as when the product request failed
        AppRun.click(consultant, R.id.btn_bottom);
        assertEquals("获取顾问数据错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(consultant).getNextStartedActivity());
    }

    @Test
    public void bookingAStoreVisitPostsTheStoreAndTime() {
        AppRun.login("13800000001");
        Activity main = consultantsTab();
        tabView(main).findViewById(R.id.view_store).performClick();
        AppRun.settle();
        Activity store = AppRun.next(main);
        ListView stores = store.findViewById(R.id.lvBaseList);
        // Three stores; child 1 is booked, posted as store 2.
        assertEquals(3, stores.getChildCount());
        stores.getChildAt(1).performClick();

        Calendar day = pickDate(store, 3);

        AppRun.click(store, R.id.btn_option_3);
        Activity menu = AppRun.next(store);
        ListView items = menu.findViewById(R.id.library_lvBottomMenu);
        // Item 1 of the half-day menu; the order below records it as 14:00.
        items.performItemClick(items.getChildAt(1), 1, 1);   // 下午
        AppRun.returnResult(store, menu);
        // Calendar months count from 0, so 1 is added to match the label and the posted time.
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
        assertEquals("已预约\n" + y + " 年 " + m + " 月 " + d + " 日 下午 | 上海徐汇店", text(store, R.id.tv_order_time));

        AppRun.click(store, R.id.btn_bottom);
        Activity result = AppRun.next(store);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("支付成功", text(result, R.id.tv_pay_result));
        assertEquals("免费预约门店咨询", text(result, R.id.tv_product_name));
        JSONObject order = serverOrders().getJSONObject(0);
        assertEquals(2, order.getIntValue("store"));
        // Date without zero padding plus the half-day's hour.
        assertEquals(y + "-" + m + "-" + d + " 14:00", order.getString("booked_time"));
    }

    @Test
    public void storeVisitChecksStoreDateAndLogin() {
        Activity store = AppRun.start(StoreOrderActivity.class,
                StoreOrderActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
        AppRun.click(store, R.id.btn_bottom);
        assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
        ((ListView) store.findViewById(R.id.lvBaseList)).getChildAt(0).performClick();
        AppRun.click(store, R.id.btn_bottom);   // today is not after today
        assertEquals("请选择今天之后的日期", ShadowToast.getTextOfLatestToast());

        // Tomorrow passes the date rule, so only the missing login stops the booking.
        pickDate(store, 1);
        AppRun.click(store, R.id.btn_bottom);
        assertEquals(LoginActivity.class.getName(), nextClass(store));
    }

    // ---- helpers ----

    private static Activity consultantsTab() {
        // The main tabs open on another tab; clicking llBottomTabTab1 switches to the Consultants
        // tab, whose fragment tabView then finds.
        Activity main = AppRun.start(WecareMainTabActivity.class,
                WecareMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        AppRun.click(main, R.id.llBottomTabTab1);
        return main;
    }

    private static View tabView(Activity main) {
        // Searches the attached support fragments, so it works whichever tab is shown first.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ConsultantsTabFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no consultants tab");
    }

    /** Picks today + days in the DatePickerWindow that the date button opens. */
    private static Calendar pickDate(Activity host, int days) {
        // btn_option_2 is the date button on both screens that use this helper.
        AppRun.click(host, R.id.btn_option_2);
        Activity picker = AppRun.next(host);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        ((DatePicker) picker.findViewById(R.id.library_dpDatePicker)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppRun.click(picker, R.id.library_tvDatePickerConfirm);
        AppRun.returnResult(host, picker);
        return day;
    }

    /** Row i of a list, bound by its adapter as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View rowView(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        // Creates and binds a holder by hand instead of reading the list's laid-out children, so
        // any position can be read even if not on screen.
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String row(RecyclerView list, int i) {
        return AppRun.texts(rowView(list, i));
    }

    private static String text(Activity activity, int id) {
        // Assumes the id exists and is a TextView; otherwise it throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextClass(Activity activity) {
        // Settles first so a start made by a request's callback is already queued.
        AppRun.settle();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static int image(GridView slots, int position) {
        // Compares the drawable's source resource, not its pixels, to tell free, taken, rest and
        // selected apart.
        return shadowOf(((ImageView) slots.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }

    /** The day of the week's first slot (Monday). */
    private static Calendar day(GridView slots) {
        HourBean d = (HourBean) slots.getAdapter().getItem(0);
        Calendar c = Calendar.getInstance();
        // Clearing zeroes the time fields, so two such calendars are equal when only their dates
        // match.
        c.clear();
        // HourBean months start at 1, as the label in the paying test shows, while Calendar's
        // start at 0.
        c.set(d.getYear(), d.getMonth() - 1, d.getDay());
        return c;
    }

    /** A drag down the refresh layout, as a finger pulls it. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // Starts 20 px from the top, in the middle of the width.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart, each 60 px lower, end at y 620, a 600 px drag.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 620, 0));
        AppRun.settle();
    }

    /** Waits for the activity that a payment thread makes the screen start. */
    private static Activity nextWhenStarted(Activity from) {
        // At most 50 steps of 100 ms, five seconds of clock; peek leaves the intent for
        // AppRun.next.
        for (int i = 0; i < 50 && shadowOf(from).peekNextStartedActivity() == null; i++) {
            AppRun.advance(100);
        }
        // If nothing started in time, AppRun.next fails with an AssertionError.
        return AppRun.next(from);
    }

    private static JSONArray serverOrders() {
        final String[] reply = new String[1];
        HttpRequest.getOrdersListByToken(WecareApplication.getInstance().getCurrentUserToken(), 0, 0, 0,
                (code, json, e) -> reply[0] = json);
        AppRun.settle();
        // No reply, as on a failed call, gives an empty array, so a later getJSONObject(0) fails
        // on the index instead of on null.
        return reply[0] == null ? new JSONArray() : JSON.parseArray(reply[0]);
    }
}
