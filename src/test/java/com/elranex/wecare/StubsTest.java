package com.elranex.wecare;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elranex.library.util.JSON;
import com.elranex.wecare.activity.MainTabActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.fragment.ConsultantsListFragment;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.util.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app's screens rely on in the stand-ins for unserved libraries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StubsTest {

    @Before
    public void setUp() {
        AppRun.logout();
        StubServer.reset();
    }

    /** The user-list requests the app has sent so far (the library logs each request). */
    private static List<String> userListRequests() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpManager")) {
            if (item.msg.startsWith("GET ") && item.msg.contains("/user/list")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    @Test
    public void anEmptyPageEndsLoadingMoreUntilPulledDown() {
        // the demo users' tab pages by ten; the server has eight
        Activity main = AppRun.start(MainTabActivity.class, MainTabActivity.createIntent(WecareApplication.getInstance()));
        assertEquals(8, LibraryTest.rows(main));
        int asked = userListRequests().size();

        LibraryTest.loadMore(main);
        List<String> sent = userListRequests();
        assertEquals(asked + 1, sent.size());
        assertTrue(sent.get(asked), sent.get(asked).contains("pageNum=1"));
        assertEquals(8, LibraryTest.rows(main));
        LibraryTest.loadMore(main);
        assertEquals(asked + 1, userListRequests().size());

        LibraryTest.pullDown(main);
        assertEquals(asked + 2, userListRequests().size());
        assertTrue(userListRequests().get(asked + 1).contains("pageNum=0"));
        assertEquals(8, LibraryTest.rows(main));
        LibraryTest.loadMore(main);
        assertEquals(asked + 3, userListRequests().size());
    }

    @Test
    public void homeTabFindsTheNearestStoreAndTellsTheBannerPageTapped() {
        // near Shenzhen, whose own store is not open yet: Guangzhou is nearest
        System.setProperty("wecare.lat", "22.54");
        System.setProperty("wecare.lng", "113.93");
        try {
            shadowOf(WecareApplication.getInstance()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            Activity main = AppRun.start(WecareMainTabActivity.class,
                    WecareMainTabActivity.createIntent(WecareApplication.getInstance()));
            assertEquals("广州天河店", ((TextView) main.findViewById(R.id.tv_store_name)).getText().toString());

            // two home banners, turned every 3 s
            ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
            assertEquals(0, pager.getCurrentItem());
            AppRun.advance(3000);
            assertEquals(1, pager.getCurrentItem());
            View second = null;   // the page laid out one width to the right
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
                    second = pager.getChildAt(i);
                }
            }
            second.performClick();
            AppRun.settle();
            assertEquals("点击了第1页", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("wecare.lat");
            System.clearProperty("wecare.lng");
        }
    }

    @Test
    public void consultantListShowsMoreThenNoMoreFooter() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        ConsultantsListFragment list = ConsultantsListFragment.getInstance();
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), list).commitNow();

        // each page of consultants is handed on as ConsultantsTabFragment2 does
        final List<List<Consultant>> page = new ArrayList<>();
        HttpRequest.getConsultantList(0, 0, 0, (code, json, e) -> page.add(JSON.parseArray(json, Consultant.class)));
        AppRun.settle();
        int n = page.get(0).size();
        list.setList(page.get(0));
        AppRun.settle();
        RecyclerView rows = box.findViewById(R.id.recyclerView);
        assertEquals(n + 1, rows.getAdapter().getItemCount());
        assertEquals("加载更多", footer(rows));

        list.setList(new ArrayList<Consultant>());
        AppRun.settle();
        assertEquals(n + 1, rows.getAdapter().getItemCount());
        assertEquals("没有更多了", footer(rows));

        rows.scrollToPosition(0);
        AppRun.settle();
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppRun.settle();
        assertEquals("---position---1", ShadowToast.getTextOfLatestToast());
    }

    private static String footer(RecyclerView rows) {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppRun.settle();
        return ((TextView) rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView)
                .getText().toString();
    }
}
