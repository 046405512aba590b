/*
 * Robolectric tests, run in native graphics mode, that follow the shop flow from the main tabs.
 * The flow goes to the Products tab, then a product, then the pay screen, the pay result, and the
 * user's order list. Helpers bind RecyclerView rows by calling the adapter directly and read their
 * texts through AppRun.texts. The server's order list is queried with HttpRequest to check what a
 * purchase created. Payment screens are kept as ActivityControllers so a test can pause and resume
 * them, as when returning from a payment app.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elranex.library.manager.CacheManager;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.OrderActivity;
import com.elranex.wecare.activity.PayActivity;
import com.elranex.wecare.activity.PayResultActivity;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.ProductsTabFragment;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Products tab, a product, paying, my orders; run from the main tabs against the
 * stand-in server, whose orders stay unpaid unless the test pays them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductsTest {

    @Before
    public void setUp() {
        AppRun.logout();   // first: AppRun starts the server
        StubServer.reset();
    }

    @Test
    public void productsTabShowsEachTypeOnItsTab() {
        Activity main = productsTab();
        View tab = tabView(main);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        // The banner's first child is its ViewPager, and it holds two pages, the first with a
        // loaded image.
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        assertNotNull(((ImageView) banner.getChildAt(0)).getDrawable());

        // Each row's texts are joined by " | ". The header row is excluded, so these are the two
        // products of the first tab.
        assertEquals(Arrays.asList("雅思强化班 | 8周小班，目标7分 | ￥ 4800 | ", "托福冲刺班 | 4周冲刺，目标100 | ￥ 3600 | "), rows(list));
        int[] tabs = {R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4};
        String[] titles = {"研究生申请全程服务", "学生签证服务", "海外接机与住宿安排", "学业辅导（10课时）"};
        for (int i = 0; i < tabs.length; i++) {
            // Each bottom tab filters the list down to exactly one product, whose title starts the
            // row.
            tab.findViewById(tabs[i]).performClick();
            assertEquals(1, rows(list).size());
            assertTrue(rows(list).get(0).startsWith(titles[i] + " | "));
        }

        // Row 1 is the only product under the header after the last tab; clicking it starts
        // ProductActivity with id 6.
        rowView(list, 1).performClick();
        AppRun.settle();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(6, product.getLongExtra("INTENT_ID", 0));

        // The tab is opened while the server is unreachable. Because no list arrived, switching
        // tabs afterwards still shows no rows.
        HomeTest.serverUnreachable(true);
        Activity offline = productsTab();
        HomeTest.serverUnreachable(false);
        tabView(offline).findViewById(R.id.llBottomTabTab1).performClick();   // no list has arrived
        assertTrue(rows((RecyclerView) tabView(offline).findViewById(R.id.recyclerView)).isEmpty());
    }

    @Test
    public void productShowsItsDetailsAndBuyingNeedsALogin() {
        Activity product = productFromTab();
        assertNotNull(((ImageView) product.findViewById(R.id.iv_product_detail_picture)).getDrawable());
        assertEquals(5, ((RatingBar) product.findViewById(R.id.rc_rate)).getRating(), 0);
        // 4800 at 85% is 4080, shown as the price, while the original price is struck through.
        assertEquals("￥4080", text(product, R.id.tv_product_view_price));
        TextView original = product.findViewById(R.id.tv_product_view_price2);
        assertEquals("￥4800", original.getText().toString());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("总量100 | 已购37", text(product, R.id.tv_product_count));
        assertEquals("针对听说读写四项的系统训练，每周模考一次。", text(product, R.id.tv_product_detail_description));
        assertEquals("赠送全套教材与在线题库。", text(product, R.id.tv_product_detail_service));
        assertEquals("开课前7天可全额退款。", text(product, R.id.tv_product_detail_notice));

        AppRun.click(product, R.id.btn_bottom);
        // Buying while logged out starts the login screen instead of paying.
        assertEquals(LoginActivity.class.getName(), shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        AppRun.login("13800000001");
        AppRun.click(product, R.id.btn_bottom);
        Activity pay = AppRun.next(product);
        assertTrue(pay instanceof PayActivity);
        assertEquals("雅思强化班", text(pay, R.id.tv_product_name));
        assertEquals("¥4080", text(pay, R.id.tv_product_price));
    }

    /** Not cached (opened by id): fetched; no discount, no total, star 0 shows five stars. */
    @Test
    public void productWithoutDiscountOrTotal() {
        Activity product = AppRun.start(ProductActivity.class,
                ProductActivity.createIntent(RuntimeEnvironment.getApplication(), 4L));
        assertEquals("学生签证服务", text(product, R.id.tv_product_detail_title));
        assertEquals("￥5000", text(product, R.id.tv_product_view_price));
        // Without a discount, the original-price view is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, product.findViewById(R.id.tv_product_view_price2).getVisibility());
        assertEquals("已购120", text(product, R.id.tv_product_count));
        assertEquals(5, ((RatingBar) product.findViewById(R.id.rc_rate)).getRating(), 0);
        assertEquals("￥ 5000 购 买", text(product, R.id.btn_bottom));
        // one without pictures
        CacheManager.getInstance().save(Product.class, JSON.parseObject("{\"id\":9,\"title\":\"无图\",\"image\":[],\"thumbnail\":{\"url\":\"u\"}}", Product.class), "9");
        assertEquals("无图", text(AppRun.start(ProductActivity.class, ProductActivity.createIntent(RuntimeEnvironment.getApplication(), 9L)), R.id.tv_product_detail_title));
        // An id the server does not know ends in the load-failure toast.
        AppRun.start(ProductActivity.class, ProductActivity.createIntent(RuntimeEnvironment.getApplication(), 99L));   // no such product
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        AppRun.login("13800000001");
        AppRun.click(product, R.id.btn_bottom);
        Activity pay = AppRun.next(product);
        assertEquals("学生签证服务 ¥5000", text(pay, R.id.tv_product_name) + " " + text(pay, R.id.tv_product_price));
    }

    /** WeChat answers nothing here: the order stays unpaid until paid on the server. */
    @Test
    public void payByWeChatShowsTheResultOnceTheOrderIsPaid() {
        ActivityController<PayActivity> pay = payScreen();
        AppRun.click(pay.get(), R.id.checkbox_1);
        AppRun.click(pay.get(), R.id.btn_bottom);
        // The order exists on the server as soon as pay is pressed; channel 2 is the one
        // checkbox_1 chooses, and status 0 is unpaid.
        JSONObject order = serverOrders().getJSONObject(0);
        assertEquals(1, order.getIntValue("product"));
        assertEquals(2, order.getIntValue("payment_channel"));
        assertEquals(0, order.getIntValue("status"));

        pay.pause().resume();   // back from WeChat
        AppRun.settle();
        // While the order is unpaid, resuming starts nothing and the pay screen stays open.
        assertNull(shadowOf(pay.get()).getNextStartedActivity());
        assertFalse(pay.get().isFinishing());

        // setOrderPaid returns true for a known order id; the next resume then opens the result
        // screen.
        assertTrue(StubServer.setOrderPaid(order.getLongValue("id")));
        pay.pause().resume();
        AppRun.settle();
        Activity result = AppRun.next(pay.get());
        assertTrue(result instanceof PayResultActivity);
        assertEquals("支付成功", text(result, R.id.tv_pay_result));
        assertEquals("雅思强化班", text(result, R.id.tv_product_name));
        // The result shows the price as a decimal, 4080.0.
        assertEquals("¥ 4080.0", text(result, R.id.tv_order_price));
    }

    @Test
    public void payByAlipayShowsTheStatusTheServerReports() {
        ActivityController<PayActivity> pay = payScreen();
        AppRun.click(pay.get(), R.id.checkbox_2);
        AppRun.click(pay.get(), R.id.btn_bottom);
        // The clock is advanced at most 50 × 100 ms, 5 s in all, stopping as soon as a next
        // activity is queued.
        for (int i = 0; i < 50 && shadowOf(pay.get()).peekNextStartedActivity() == null; i++) {
            AppRun.advance(100);   // PayTask runs on its own thread
        }
        Activity result = AppRun.next(pay.get());
        assertEquals("支付失败", text(result, R.id.tv_pay_result));
        JSONObject order = serverOrders().getJSONObject(0);
        // Channel 1 comes from checkbox_2, and the order stays unpaid, status 0.
        assertEquals(1, order.getIntValue("payment_channel"));
        assertEquals(0, order.getIntValue("status"));
    }

    @Test
    public void payBoxesAreExclusiveAndOneMustBeChosen() {
        PayActivity pay = payScreen().get();
        CheckBox weChat = pay.findViewById(R.id.checkbox_1), alipay = pay.findViewById(R.id.checkbox_2);
        // Pressing pay with no box chosen shows the toast.
        AppRun.click(pay, R.id.btn_bottom);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        alipay.performClick();
        // Checking one box unchecks the other.
        weChat.performClick();
        assertTrue(weChat.isChecked());
        assertFalse(alipay.isChecked());
        weChat.performClick();   // the chosen box taken back: none chosen
        // The toast is reset so the next assertion sees a toast shown again, not the earlier one.
        ShadowToast.reset();
        AppRun.click(pay, R.id.btn_bottom);
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Neither refused press created an order on the server.
        assertEquals(0, serverOrders().size());
    }

    /** Each tab lists the orders of its status, newest first; a recreated tab lists them once. */
    @Test
    public void myOrdersListsEachStatusOnItsTab() {
        AppRun.login("13800000002");
        // This order request's reply is ignored; the order it creates is the unpaid one listed
        // first.
        HttpRequest.orderProductByToken(WecareApplication.getInstance().getCurrentUserToken(), 6, 1, 0,
                (code, json, e) -> { });   // an unpaid order, the newest
        Activity main = AppRun.start(WecareMainTabActivity.class,
                WecareMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        AppRun.click(main, R.id.llBottomTabTab4);
        AppRun.click(main, R.id.ll_user_tab_orders);
        FragmentActivity orders = AppRun.next(main);

        TabLayout tabs = orders.findViewById(R.id.tableLayout);
        assertEquals(6, tabs.getTabCount());
        // Row i holds the titles for tab i, newest first; tab 0 lists every status.
        String[][] expected = {
                {"学业辅导（10课时）", "海外接机与住宿安排", "学生签证服务", "雅思强化班", "研究生申请全程服务"},
                {"学业辅导（10课时）"}, {"海外接机与住宿安排"}, {"研究生申请全程服务"}, {"雅思强化班"}, {"学生签证服务"}};
        String[] names = {"全部", "待付款", "已付款", "待执行", "已完成", "已取消"};
        for (int i = 0; i < 6; i++) {
            tabs.getTabAt(i).select();
            AppRun.settle();
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            assertEquals(Arrays.asList(expected[i]), orderTitles(orders, i));
        }
        tabs.getTabAt(0).select();   // its view was dropped on the way to the last tab
        AppRun.settle();
        assertEquals(Arrays.asList(expected[0]), orderTitles(orders, 0));

        // recreated (as on rotation), the pager takes back its pages: a pull refreshes the shown one
        OrderActivity again = Robolectric.buildActivity(OrderActivity.class, orders.getIntent()).setup().recreate().get();
        again.onRefresh(null);
        AppRun.settle();
    }

    // ---- helpers ----

    private static Activity productsTab() {
        Activity main = AppRun.start(WecareMainTabActivity.class,
                WecareMainTabActivity.createIntent(RuntimeEnvironment.getApplication()));
        // Tab 3 of the bottom bar is the Products tab.
        AppRun.click(main, R.id.llBottomTabTab3);
        return main;
    }

    private static View tabView(Activity main) {
        // The tab's fragment is found by type among the activity's fragments; if none is present
        // an AssertionError names the problem.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof ProductsTabFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no products tab");
    }

    /** 雅思强化班 (4800 at 85%), opened from the first row of the Products tab. */
    private static Activity productFromTab() {
        // Row 1 is the first product under the header on the first tab.
        Activity main = productsTab();
        rowView((RecyclerView) tabView(main).findViewById(R.id.recyclerView), 1).performClick();
        AppRun.settle();
        return AppRun.next(main);
    }

    /** The pay screen of 雅思强化班, logged in, kept with its controller to leave and come back. */
    private static ActivityController<PayActivity> payScreen() {
        AppRun.login("13800000001");
        Activity product = productFromTab();
        AppRun.click(product, R.id.btn_bottom);
        // The intent the product screen started is used to build PayActivity under a controller,
        // so tests can pause and resume it later.
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class,
                shadowOf(product).getNextStartedActivity()).setup();
        AppRun.settle();
        return pay;
    }

    /** Row i of a list, bound by its adapter as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View rowView(RecyclerView list, int i) {
        // A fresh holder is created and bound for position i, so rows can be read whether or not
        // the list laid them out.
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(i));
        a.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The product rows under the header. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Indexing starts at 1 because position 0 is the header.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            rows.add(AppRun.texts(rowView(list, i)));
        }
        return rows;
    }

    private static List<String> orderTitles(FragmentActivity orders, int tab) {
        RecyclerView list = (RecyclerView) orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
        List<String> titles = new ArrayList<>();
        // Order lists have no header, so every row from position 0 is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) rowView(list, i).findViewById(R.id.tv_order_item_title)).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONArray serverOrders() {
        final String[] reply = new String[1];
        // The zero arguments ask for the first page of all the user's orders.
        HttpRequest.getOrdersListByToken(WecareApplication.getInstance().getCurrentUserToken(), 0, 0, 0,
                (code, json, e) -> reply[0] = json);
        AppRun.settle();
        // A failed request leaves the reply null, which reads as an empty array.
        return reply[0] == null ? new JSONArray() : JSON.parseArray(reply[0]);
    }
}
