/*
 * Robolectric tests for the guardian messages screens: the main tab's messages page before and
 * after login, a list fragment showing the same messages, and the adapter's row reuse. setUp logs
 * out and resets StubServer before each test, so every test starts signed out against fresh data.
 * The first test reads the tab's RecyclerView rows, skipping its header, and compares them with
 * expected strings built by day and time in the device's zone. The last test binds one view holder
 * to three messages in turn, to show that panels and image slots left over from an earlier binding
 * are hidden again.
 */
package com.elranex.wecare;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elranex.wecare.activity.InfoWaitingActivity;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.adapter.GuardianMsgQuickAdapter;
import com.elranex.wecare.fragment.GuardianMessagesListFragment;
import com.elranex.wecare.fragment.GuardianMessagesTabFragment;
import com.elranex.wecare.model.GuardianMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import stubserver.StubServer;

import static com.elranex.wecare.AccountTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guardian messages tab and list, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuardianMessagesTest {

    @Before
    public void setUp() {
        // Logs out first and then resets the server, so no session or server data carries over
        // from an earlier test.
        AppRun.logout();
        StubServer.reset();
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp-xhdpi")
    public void tabShowsBannerThenTheUsersMessagesNewestFirst() {
        // setup() drives the main activity through create, start and resume before any tab is
        // clicked.
        ActivityController<WecareMainTabActivity> controller = Robolectric.buildActivity(WecareMainTabActivity.class,
                WecareMainTabActivity.createIntent(app())).setup();
        WecareMainTabActivity main = controller.get();
        // Switches to the bottom bar's second tab, and the clock is then advanced so its content
        // can load.
        AppRun.click(main, R.id.llBottomTabTab2);
        AppRun.advance(100);
        View tab = null;
        // Finds the messages tab among the fragments the activity holds and takes its root view.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GuardianMessagesTabFragment) tab = f.getView();
        }
        // While signed out, the no-content placeholder is shown and the banner holds one page.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_no_content).getVisibility());
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(1, banner.getAdapter().getCount());

        AppRun.login("13800000002");
        // After login, the activity is cycled through pause and resume and the clock advanced
        // before the list is checked.
        controller.pause().resume();
        AppRun.advance(100);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_no_content).getVisibility());
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        assertEquals(5, list.getChildCount());   // the header and four messages
        String[] rows = new String[4];
        // Child 0 is the header, so message rows start at child 1.
        for (int i = 0; i < 4; i++) {
            rows[i] = AppRun.texts(list.getChildAt(i + 1));
        }
        // Rows come newest first. day and time format each timestamp in the device's zone, so the
        // expected prefix holds in any zone.
        assertTrue(rows[0], rows[0].startsWith(day("2024-03-12T12:30:00Z") + "管家 | " + time("2024-03-12T12:30:00Z")
                + " | 校园生活照片 | 管家为您记录的入学第一周。 | "));
        // A product message lists each product's title, subtitle, price and original price in
        // order, followed by the second product with just its title.
        assertTrue(rows[1], rows[1].startsWith(day("2024-03-08T09:10:00Z") + "咨询顾问 | " + time("2024-03-08T09:10:00Z")
                + " | 为您推荐的服务 | 根据您的评测结果，推荐以下服务。 | 海外接机与住宿安排 | 落地无忧 | ￥960 | ￥1200 | 雅思强化班 | "));
        assertTrue(rows[2], rows[2].contains("管家 | ") && rows[2].contains("行前准备提醒"));
        assertTrue(rows[3], rows[3].startsWith(day("2024-03-01T01:00:00Z") + "系统消息 | "));

        // Child 1 is the photo message and child 2 is the product message.
        View row4 = list.getChildAt(1), row3 = list.getChildAt(2);
        assertEquals(View.GONE, row4.findViewById(R.id.ll_products_content).getVisibility());
        // The photo message fills three image slots, so slot 3 shows and slot 4 stays hidden.
        assertEquals(View.VISIBLE, row4.findViewById(R.id.iv_image_3).getVisibility());
        assertEquals(View.GONE, row4.findViewById(R.id.iv_image_4).getVisibility());
        // Child 3's message has no images, so its whole image panel is hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.ll_images_content).getVisibility());

        // Tapping the second product in the product message opens ProductActivity with that
        // product's id, 1, in the INTENT_ID extra.
        row3.findViewById(R.id.ll_product_view_2).performClick();
        AppRun.settle();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1L, product.getLongExtra("INTENT_ID", 0));
    }

    @Test
    public void listFragmentListsTheMessagesWithMessageViews() {
        AppRun.login("13800000002");
        // nothing in the app opens this fragment: any BaseActivity can host it
        InfoWaitingActivity host = AppRun.start(InfoWaitingActivity.class, InfoWaitingActivity.createIntent(app()));
        GuardianMessagesListFragment fragment = GuardianMessagesListFragment.createInstance(GuardianMessagesListFragment.RANGE_ALL);
        // commitNow attaches the fragment synchronously into the activity's content view.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        AppRun.advance(100);

        ListView list = fragment.getView().findViewById(R.id.lvBaseList);
        assertEquals(4, list.getAdapter().getCount());
        // Asks the adapter for fresh views at chosen positions instead of reading laid-out
        // children.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("校园生活照片", text(first, R.id.tv_consultant_item_title));
        assertEquals("管家为您记录的入学第一周。", text(first, R.id.tv_consultant_item_brief));
        // This row shows the message's timestamp string exactly as received, in its price field.
        assertEquals("2024-03-12T12:30:00.000Z", text(first, R.id.tv_consultant_item_price));
        // Position 3 holds the oldest of the four messages.
        assertEquals("欢迎加入留学小管家", text(list.getAdapter().getView(3, null, list), R.id.tv_consultant_item_title));
        // the shown row has room for its time and its sender
        View row = list.getChildAt(0);
        // Both widths are nonzero only after the row has been laid out on screen.
        assertTrue(row.findViewById(R.id.tv_consultant_item_price).getWidth() > 0
                && row.findViewById(R.id.tv_consultant_item_completed_number).getWidth() > 0);
    }

    /** A recycled row shows only the panel of its own message, and every slot that message fills. */
    @Test
    public void recycledRowShowsOnlyItsOwnPanelAndSlots() {
        InfoWaitingActivity host = AppRun.start(InfoWaitingActivity.class, InfoWaitingActivity.createIntent(app()));
        // The adapter is driven directly, with no RecyclerView scrolling involved.
        GuardianMsgQuickAdapter adapter = new GuardianMsgQuickAdapter(host);
        String image = "{url:'" + StubServer.url() + "/files/m_20x20.png'}";
        // Three messages: type 3 with a single product, type 4 with one image, and type 4 with
        // three images.
        adapter.replaceData(Arrays.asList(
                message("3", "_data:{products:[{id:1,title:'雅思强化班',price:4800,discount:85,thumbnail:" + image + "}]}"),
                message("4", "images:[" + image + "]"),
                message("4", "images:[" + image + "," + image + "," + image + "]")));
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        // One holder is created and then rebound to each message in turn, as a RecyclerView does
        // when it recycles a row.
        BaseViewHolder row = adapter.createViewHolder(parent, 0);

        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.getView(R.id.ll_products_content).getVisibility());
        // There is only one product, so the second product slot is hidden.
        assertEquals(View.GONE, row.getView(R.id.ll_product_view_2).getVisibility());
        int flags = ((TextView) row.getView(R.id.tv_product_view_original_price)).getPaintFlags();
        // Masks out other paint flags, so only strike-through and anti-aliasing on the original
        // price are tested.
        assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG, flags & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
        adapter.bindViewHolder(row, 1);
        // Rebinding to an image message hides the product panel left from the previous binding.
        assertEquals(View.GONE, row.getView(R.id.ll_products_content).getVisibility());
        assertEquals(View.VISIBLE, row.getView(R.id.ll_images_content).getVisibility());
        assertEquals(View.GONE, row.getView(R.id.iv_image_2).getVisibility());
        // Three images make slots 2 and 3 visible while slot 4 stays hidden.
        adapter.bindViewHolder(row, 2);
        assertEquals(View.VISIBLE, row.getView(R.id.iv_image_2).getVisibility());
        assertEquals(View.VISIBLE, row.getView(R.id.iv_image_3).getVisibility());
        assertEquals(View.GONE, row.getView(R.id.iv_image_4).getVisibility());
    }

    private static GuardianMessage message(String type, String data) {
        // Every message shares the same sender, title, content and timestamp; type and the extra
        // fields passed in data are what set the messages apart.
        return JSON.parseObject("{from:'1',type:'" + type + "',title:'t',content:'c',timestamp:'2024-03-01T01:00:00.000Z',"
                + data + "}", GuardianMessage.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Day and month as the card shows them, in the device's zone. */
    private static String day(String instant) {
        // Two-digit day, then two-digit month with its suffix, each followed by the " | " that
        // AppRun.texts puts between texts, so the result joins directly onto the next expected
        // text.
        return DateTimeFormatter.ofPattern("dd | MM月 | ").withZone(ZoneId.systemDefault()).format(Instant.parse(instant));
    }

    private static String time(String instant) {
        // 24-hour hour and minute in the device's zone, matching the time text on the card.
        return DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault()).format(Instant.parse(instant));
    }
}
