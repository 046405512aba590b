package com.elranex.wecare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.activity.MainTabActivity;
import com.elranex.wecare.activity.NewsListActivity;
import com.elranex.wecare.activity.OrderListActivityZB;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.activity.SampleWeekActivity;
import com.elranex.wecare.activity.StoreActivity2;
import com.elranex.wecare.activity.StoreListActivity;
import com.elranex.wecare.activity.UniversitiesListActivity;
import com.elranex.wecare.activity.UserInfoActivity;
import com.elranex.wecare.activity.VideosListActivity;
import com.elranex.wecare.activity.WecareAboutActivity;
import com.elranex.wecare.bean.DayBean;
import com.elranex.wecare.bean.HourBean;
import com.elranex.wecare.fragment.ConsultantsFragmentZB;
import com.elranex.wecare.fragment.ConsultantsTabFragment2;
import com.elranex.wecare.fragment.ProductsFragment2;
import com.elranex.wecare.fragment.ProductsListFragment;
import com.elranex.wecare.fragment.ProductsListFragment2;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.util.HttpRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens and fragments that nothing in the app opens, started through their own
 * entry points against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UnopenedScreensTest {

    /** A plain screen of the app's kind (a BaseActivity) holding one fragment. */
    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // super.onCreate comes first so BaseActivity's own creation runs before the content is
            // set. The container then reuses R.id.flMainTabFragmentContainer, the id host() adds
            // fragments to.
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(R.id.flMainTabFragmentContainer);
            setContentView(container);
        }

        /**
         * These three hooks are left empty because this screen has nothing of its own to set up;
         * all it shows comes from the fragment that host() adds.
         */
        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }

        @Override
        public void initEvent() {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.logout();
        StubServer.reset();
    }

    private static Host host(Fragment fragment) {
        // setup() takes the activity through create, start and resume. commitNow then adds the
        // fragment synchronously, so its view exists before settle runs and the host is returned.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.flMainTabFragmentContainer, fragment).commitNow();
        AppRun.settle();
        return host;
    }

    private static String shown(Activity activity) {
        return AppRun.texts(activity.getWindow().getDecorView());
    }

    private static void showsAll(Activity activity, String... texts) {
        // Each text is awaited in turn as a substring of every text in the window. This means a
        // text that arrives after a server reply still counts, but the order of the texts is not
        // checked.
        for (String text : texts) {
            LaunchTest.until(() -> shown(activity).contains(text));
        }
    }

    /** Taps the first row of the activity's list as the list itself reports a tap. */
    private static void tapFirstRow(Activity activity, int listId) {
        View list = activity.findViewById(listId);
        // performItemClick on a ListView calls its OnItemClickListener with the first child,
        // position 0 and that row's id, as a real tap would. A RecyclerView has no item click of
        // its own, so its first child view is clicked instead; any other view type fails the cast.
        if (list instanceof ListView) {
            ListView lv = (ListView) list;
            lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        } else {
            ((RecyclerView) list).getChildAt(0).performClick();
        }
        AppRun.settle();
    }

    private static Intent started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started intent, or null once none are left.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Pulls the list down past the refresh threshold, as a finger does. */
    private static void pullDown(View layout) {
        // All events share down time t, and x stays at the layout's horizontal centre. After the
        // down at y 10, y moves in steps of 40 from 40 to 640, which is 16 moves, and the finger
        // lifts at 640 with event time t + 700.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 640, 0));
        AppRun.settle();
    }

    @Test
    public void mainTabActivityShowsFourTabsWithTheirTitleAndBackTwiceLeaves() {
        // The screen opens on its first tab, whose title and names are checked before any tab is
        // tapped.
        MainTabActivity main = AppRun.start(MainTabActivity.class, MainTabActivity.createIntent(app));
        TextView title = main.findViewById(R.id.tvBaseTitle);
        showsAll(main, "Alice", "Bob", "Grace");
        assertEquals("主页", title.getText().toString());

        // Every tab tap changes the same title view. The check that Bob is no longer in the
        // window's texts shows the first tab's list has left the screen.
        AppRun.click(main, R.id.llBottomTabTab1);
        assertEquals("消息", title.getText().toString());
        showsAll(main, "Carol", "Frank");
        assertFalse(shown(main).contains("Bob"));

        AppRun.click(main, R.id.llBottomTabTab2);
        assertEquals("发现", title.getText().toString());
        showsAll(main, "杭州 · 人");
        // A second tap on the already selected tab changes its heading from the first label to the
        // second, rather than leaving the tab as it was.
        AppRun.click(main, R.id.llBottomTabTab2);
        showsAll(main, "杭州 · 地点");

        AppRun.click(main, R.id.llBottomTabTab3);
        assertEquals("设置", title.getText().toString());
        showsAll(main, "退出登录");

        // The same back event is used for both presses. The first press only shows the toast; the
        // second, sent while that toast is recent, is expected to leave, which
        // LaunchTest.assertExits checks.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        LaunchTest.assertExits(() -> main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    public void homeFragmentRowsOpenTheirScreensAndLogoutAsks() {
        MainTabActivity main = AppRun.start(MainTabActivity.class, MainTabActivity.createIntent(app));
        AppRun.click(main, R.id.llBottomTabTab3);
        // rows and screens are parallel arrays: row i must start screens[i]. For example,
        // more_video at index 1 must start VideosListActivity. Because started() removes each
        // intent it reads, every round sees only the intent its own click started.
        int[] rows = {R.id.more_service_center, R.id.more_video, R.id.more_news, R.id.more_university,
                R.id.llSettingSetting, R.id.llSettingAbout};
        Class<?>[] screens = {StoreListActivity.class, VideosListActivity.class, NewsListActivity.class,
                UniversitiesListActivity.class, UserInfoActivity.class, WecareAboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(main, rows[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }

        AppRun.click(main, R.id.llSettingLogout);
        // The cast needs the latest dialog to be a framework AlertDialog; a dialog of another
        // class would fail here before any text is compared.
        ShadowAlertDialog dialog = shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("退出登录", dialog.getTitle().toString());
        assertEquals("确定退出登录？", dialog.getMessage().toString());
    }

    @Test
    public void consultantsTabFragment2ShowsItsBannerAndPagedListAndARowTapToasts() {
        Host host = host(ConsultantsTabFragment2.createInstance());
        showsAll(host, "王晓", "陈静", "刘洋");
        assertTrue(host.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        tapFirstRow(host, R.id.recyclerView);
        // The fragment answers a tap on row 0 with this toast text, so the position in the text
        // tells which row was reported.
        assertEquals("---position---0", ShadowToast.getTextOfLatestToast());

        RefreshLayout refresh = host.findViewById(R.id.refreshLayout);
        // The server is unreachable only around this refresh. The finally restores it even if the
        // refresh throws, so the second refresh below and later tests reach a working server.
        HomeTest.serverUnreachable(true);
        try {
            refresh.autoRefresh();
            AppRun.settle();
        } finally {
            HomeTest.serverUnreachable(false);
        }
        // autoRefresh returns true only when it starts a refresh, so this call both checks the
        // failed one finished and starts another with the server back.
        assertTrue(refresh.autoRefresh());   // the failed refresh has ended
        RecyclerView rows = host.findViewById(R.id.recyclerView);
        // The count is read while the second refresh is still pending. Settling lets it finish,
        // and an equal count afterwards shows the rows were replaced rather than appended.
        int shown = rows.getAdapter().getItemCount();
        AppRun.settle();
        assertEquals(shown, rows.getAdapter().getItemCount());   // a refresh replaces the rows
    }

    @Test
    public void consultantsFragmentZBListsOnPullAndARowOpensTheConsultant() {
        Host host = host(ConsultantsFragmentZB.createInstance(ConsultantsFragmentZB.RANGE_ALL));
        // This list loads only when pulled down, so the names are awaited after pullDown. The
        // tapped first row must put 1 in INTENT_ID; a missing extra reads as 0 and fails the
        // check.
        pullDown(host.findViewById(R.id.srlBaseHttpList));
        showsAll(host, "王晓", "陈静");
        tapFirstRow(host, R.id.lvBaseList);
        Intent opened = started(host);
        assertEquals(ConsultantActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getLongExtra("INTENT_ID", 0));
    }

    @Test
    public void productsFragment2ListsProductsAndARowOpensTheProduct() {
        // Unlike the ZB consultant list, this list shows its products without a pull. Its first
        // row must also open with INTENT_ID 1.
        Host host = host(ProductsFragment2.createInstance(ProductsFragment2.RANGE_ALL));
        showsAll(host, "雅思强化班", "托福冲刺班");
        tapFirstRow(host, R.id.lvBaseList);
        Intent opened = started(host);
        assertEquals(ProductActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getLongExtra("INTENT_ID", 0));
    }

    @Test
    public void productsListFragmentListsTheUsersOrdersAndARowTapToasts() {
        // The list is the logged-in user's orders, so the login comes before the fragment is
        // added.
        AppRun.login("13800000002");
        ProductsListFragment page = new ProductsListFragment();
        Host host = host(page);
        showsAll(host, "WC202402100001", "WC202403010004");
        tapFirstRow(host, R.id.recyclerView);
        assertEquals("---position---0", ShadowToast.getTextOfLatestToast());

        // Detaching destroys the fragment's view and attaching builds it again. An equal row count
        // afterwards means the rebuilt list was neither left empty nor filled twice.
        int rows = ((RecyclerView) host.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();   // its view is made again
        AppRun.settle();
        assertEquals(rows, ((RecyclerView) host.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** A page keeps only the orders whose status and process status map to it. */
    @Test
    public void productsListFragmentPageKeepsItsOrderStatusOnly() {
        AppRun.login("13800000002");
        // The page position is set before host() adds the page, so the page is already on position
        // 2 when its view is made. Of the user's orders, one title must show and two others must
        // not.
        ProductsListFragment page = new ProductsListFragment();
        page.setPagePosition(2);// paid (status 1), process status -1
        Host host = host(page);
        showsAll(host, "海外接机与住宿安排");
        assertFalse(shown(host).contains("研究生申请全程服务"));
        assertFalse(shown(host).contains("学生签证服务"));
    }

    /** It has no source of its own: the products asked for the way the app asks are handed in. */
    @Test
    public void productsListFragment2ShowsTheProductsHandedInAndARowTapToasts() {
        ProductsListFragment2 page = ProductsListFragment2.getInstance();
        Host host = host(page);
        List<List<Product>> got = new ArrayList<>();
        // getProductList answers through a callback, and settle lets that reply be handled.
        // got.get(0) fails with IndexOutOfBoundsException if no reply came, so the list handed in
        // is the one the request returned.
        HttpRequest.getProductList(0, 0, 0, (code, json, e) -> got.add(JSON.parseArray(json, Product.class)));
        AppRun.settle();
        page.setList(got.get(0));
        showsAll(host, "雅思强化班", "托福冲刺班");
        tapFirstRow(host, R.id.recyclerView);
        assertEquals("---position---0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderListActivityZBListsTheUsersOrders() {
        AppRun.login("13800000002");
        Activity orders = AppRun.start(OrderListActivityZB.class, OrderListActivityZB.createIntent(app, OrderListActivityZB.RANGE_ALL));
        // RANGE_ALL must list all four of the user's orders, not only those of one status.
        showsAll(orders, "WC202402100001", "WC202402150002", "WC202402200003", "WC202403010004");
    }

    @Test
    public void storeActivity2ShowsTheStoreAndItsConsultantsAndARowOpensTheConsultant() {
        // The store itself comes from the cache that the store list fills.
        AppRun.start(StoreListActivity.class, StoreListActivity.createIntent(app, 0));
        // Store id 2 must be among the stores the store list saved, or its name and address would
        // not be found.
        Activity store = AppRun.start(StoreActivity2.class, StoreActivity2.createIntent(app, 2L));
        showsAll(store, "上海徐汇店", "上海市徐汇区漕溪北路18号", "王晓", "陈静");
        tapFirstRow(store, R.id.lvBaseList);
        Intent opened = started(store);
        assertEquals(ConsultantActivity.class.getName(), opened.getComponent().getClassName());
        // Only a positive consultant id is required here, not a particular one.
        assertTrue(opened.getLongExtra("INTENT_ID", 0) > 0);

        // A store saved straight into CacheManager under key "9", with a single image and no
        // address, is enough for StoreActivity2 to show its name without the store list.
        CacheManager.getInstance().save(Store.class, JSON.parseArray("[{\"id\":9,\"name\":\"一图店\",\"image\":[{\"url\":\"u\"}]}]", Store.class).get(0), "9");
        showsAll(AppRun.start(StoreActivity2.class, StoreActivity2.createIntent(app, 9L)), "一图店");
    }

    /** The date of a column, read from its first slot (hour 9). */
    private static Calendar date(GridView slots, int column) {
        // Column i's first slot is item i, because slots run row by row with 5 to a row. clear()
        // drops the time fields, so two dates compare equal by day alone. The bean's month is
        // 1-based while Calendar's is 0-based, so month 3 becomes index 2.
        HourBean slot = (HourBean) slots.getAdapter().getItem(column);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(slot.getYear(), slot.getMonth() - 1, slot.getDay());
        return c;
    }

    @Test
    @Config(qualifiers = "+en-rGB")   // a week that starts on Monday
    public void sampleWeekActivityShowsMondayToFridayWithSlotsAndPagesByWeek() {
        Activity week = AppRun.start(SampleWeekActivity.class, SampleWeekActivity.createIntent(app));
        GridView days = week.findViewById(R.id.gv);
        GridView slots = week.findViewById(R.id.gv2);
        // Rows of hours (9, 10, 14, 15, 16) by columns of days.
        assertEquals(25, slots.getAdapter().getCount());
        int[] hours = {9, 10, 14, 15, 16};
        // Slot i sits in row i / 5 and column i % 5. For example, slot 12 must have hour hours[2]
        // = 14 and the day of day column 2.
        for (int slot = 0; slot < 25; slot++) {
            HourBean bean = (HourBean) slots.getAdapter().getItem(slot);
            assertEquals(hours[slot / 5], bean.getHour());
            assertEquals(((DayBean) days.getAdapter().getItem(slot % 5)).getDay(), bean.getDay());
        }
        // Under the en-GB locale, column 0 must be a Monday and columns 1 to 4 the four days after
        // it. Cloning leaves monday unchanged for the later steps.
        Calendar monday = date(slots, 0);
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 5; i++) {
            Calendar expected = (Calendar) monday.clone();
            expected.add(Calendar.DAY_OF_MONTH, i);
            assertEquals(expected, date(slots, i));
        }

        // Clicking the first slot must swap its image for calendar_selected; the shadow reports
        // which resource the drawable was made from.
        slots.getChildAt(0).performClick();
        assertEquals(R.drawable.calendar_selected,
                shadowOf(((ImageView) slots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // Next week moves column 0 on by 7 days. The header shows that week's year and 1-based
        // month, joined by 年 and ending in 月.
        AppRun.click(week, R.id.btn_next_week);
        Calendar next = (Calendar) monday.clone();
        next.add(Calendar.DAY_OF_MONTH, 7);
        assertEquals(next, date(slots, 0));
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月",
                ((TextView) week.findViewById(R.id.tvCurrentDate)).getText().toString());
        // Two taps back from the next week land one week before the start: +7 then -14 gives -7
        // days from the first Monday.
        AppRun.click(week, R.id.btn_pre_week);
        AppRun.click(week, R.id.btn_pre_week);
        next.add(Calendar.DAY_OF_MONTH, -14);
        assertEquals(next, date(slots, 0));
    }
}
