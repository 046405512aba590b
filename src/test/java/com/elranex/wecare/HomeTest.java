/*
 * Robolectric tests that open WecareMainTabActivity through startTabs and check its first tab: the
 * banner pager, the nearest-store card, the video, news and university rows, the clicks that start
 * other activities, the location-permission flow and the empty view after a failed load. setUp
 * gives each test a logged-out session with location denied. Tests that need a fix grant location,
 * and one sets the wecare.lat and wecare.lng system properties. tearDown clears those properties
 * and the proxy settings left by serverUnreachable. AppRun.settle and AppRun.advance drive the
 * looper and clock so replies and banner timers land before the assertions are read.
 */
package com.elranex.wecare;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.elranex.library.manager.HttpManager;
import com.elranex.wecare.activity.NewsActivity;
import com.elranex.wecare.activity.NewsListActivity;
import com.elranex.wecare.activity.StoreListActivity;
import com.elranex.wecare.activity.UniversitiesListActivity;
import com.elranex.wecare.activity.UniversityActivity;
import com.elranex.wecare.activity.VideoActivity;
import com.elranex.wecare.activity.VideosListActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.fragment.HomeTabFragment;
import com.elranex.wecare.util.AppUtil;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab (the first tab of WecareMainTabActivity) against the stand-in server: what it
 * shows, where it leads, the nearest store, the route to it, and a failed load.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class HomeTest {
    private static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the controller from the latest startTabs, so a test can drive pause, stop, restart and
     * resume on the same activity.
     */
    private ActivityController<WecareMainTabActivity> tabs;

    @Before
    public void setUp() {
        AppRun.logout();   // first: AppRun starts the server
        // Location is denied by default, so each test sees the no-location state unless it grants
        // the permissions itself.
        shadowOf(app).denyPermissions(LOCATION);
    }

    @After
    public void tearDown() {
        // Cleared so that a fix set by one test does not carry into the next.
        System.clearProperty("wecare.lat");
        System.clearProperty("wecare.lng");
        // Restores direct connections even when a test failed between its two serverUnreachable
        // calls.
        serverUnreachable(false);
    }

    @Test
    public void homeShowsBannersNearestStoreVideoNewsAndTheFiveNewestUniversities() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        WecareMainTabActivity main = startTabs();
        AppRun.png(main, "home");

        // The Banner's first child is taken as its ViewPager; its adapter must hold exactly two
        // pages.
        ViewPager pager = (ViewPager) ((Banner) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        // After 3000 ms of clock the banner has moved on one page, from index 0 to index 1.
        AppRun.advance(3000);
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the child whose left edge equals the pager width is the
            // page at index 1, the one now shown.
            if (pager.getChildAt(i).getLeft() == pager.getWidth()) {   // the second page
                pager.getChildAt(i).performClick();
            }
        }
        AppRun.settle();
        // Settling first lets the click's toast be posted; this exact text is expected for the
        // page at index 1.
        assertEquals("点击了第1页", ShadowToast.getTextOfLatestToast());
        AppRun.advance(3000);
        // Another 3000 ms wraps the two-page banner back to index 0.
        assertEquals(0, pager.getCurrentItem());

        // The expected strings show texts joining view texts with " | ", so each contains check
        // matches an ordered run of neighbouring views.
        String shown = AppRun.texts(main.findViewById(R.id.ll_full_content));
        assertTrue(shown, shown.contains("上海徐汇店 | 上海市徐汇区漕溪北路18号 | 视频 | 更多 | 留学申请全流程 | "));
        // Four news titles, each followed by its read count; the leading space before each count
        // is part of the shown text.
        assertTrue(shown, shown.contains("英国高校公布新学年申请时间表 |  1280 人阅读 | 雅思考试新增机考场次 |  965 人阅读 | "
                + "澳洲学生签证政策解读 |  742 人阅读 | 美国研究生申请文书写作要点 |  2310 人阅读 | "));
        // This news title must not appear anywhere in the home content.
        assertFalse(shown, shown.contains("加拿大高校奖学金申请指南"));

        // universityRows skips child 0, so these are the following rows in display order.
        assertEquals(Arrays.asList("加州大学洛杉矶分校", "新加坡国立大学", "多伦多大学", "伦敦大学学院", "墨尔本大学"),
                universityRows(main));

        // the server's reply of no videos keeps the video shown
        ((HomeTabFragment) main.getSupportFragmentManager().getFragments().get(0)).onHttpResponse(HomeTabFragment.CODE_VIDEO, "[]", null);
        // The reply is passed straight to the fragment's onHttpResponse with an empty JSON array;
        // the first video's title must still be in the item name view.
        assertEquals("留学申请全流程", text(main, R.id.tv_consultant_item_name));
    }

    @Test
    public void homeOpensNewsVideoUniversityFromTheCacheAndTheMoreLists() {
        WecareMainTabActivity main = startTabs();

        // rc_layout_2 opens a news entry, and the started activity must show that title followed
        // by its second text.
        main.findViewById(R.id.rc_layout_2).performClick();
        Activity news = AppRun.next(main);
        assertTrue(AppRun.texts(news.getWindow().getDecorView()).contains("雅思考试新增机考场次 | 考试动态 | "));

        main.findViewById(R.id.rc_layout).performClick();
        VideoActivity video = AppRun.next(main);
        // The video screen's path must end with the first video's file.
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.video_net)).getVideoPath().endsWith("/files/video-1.mp4"));

        RecyclerView rows = main.findViewById(R.id.recyclerView);
        // Child 5 is the fifth university row, because child 0 is not a university row; it is the
        // last of the five names checked above.
        rows.getChildAt(5).findViewById(R.id.rc_layout).performClick();
        Activity university = AppRun.next(main);
        assertEquals(UniversityActivity.class, university.getClass());
        assertEquals("墨尔本大学", text(university, R.id.tv_product_detail_title));

        // more and lists are parallel arrays: each "more" link must start the list activity at the
        // same index.
        int[] more = {R.id.ll_news_more, R.id.ll_videos_more, R.id.ll_university_more, R.id.ll_service_more};
        Class<?>[] lists = {NewsListActivity.class, VideosListActivity.class, UniversitiesListActivity.class,
                StoreListActivity.class};
        for (int i = 0; i < more.length; i++) {
            main.findViewById(more[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each turn sees only the
            // start caused by its own click.
            assertEquals(lists[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** DistanceUtil over every store's "lat,lng": from Guangzhou the last store listed is the nearest. */
    @Test
    public void theNearestStoreIsPickedByDistanceFromTheFix() {
        // A fix in Guangzhou makes the distance comparison pick the Guangzhou store over the first
        // store listed.
        System.setProperty("wecare.lat", "23.1291");
        System.setProperty("wecare.lng", "113.2644");
        shadowOf(app).grantPermissions(LOCATION);
        WecareMainTabActivity main = startTabs();
        assertEquals("广州天河店", text(main, R.id.tv_store_name));
        assertEquals("广州市天河区天河路208号", text(main, R.id.tv_store_address));
    }

    @Test
    public void theMapOpensTheDrivingRouteOnceAndComingBackRefreshes() {
        shadowOf(app).grantPermissions(LOCATION);
        WecareMainTabActivity main = startTabs();
        // With location granted, tapping the map starts a route intent to the Xuhui store.
        AppRun.click(main, R.id.iv_store_map);
        assertRouteToXuhui(shadowOf(main).getNextStartedActivity());

        // back from the map app: no second route (isClickMap is cleared when the route opens)
        TextView storeName = main.findViewById(R.id.tv_store_name);
        // Emptying the name shows whether returning to the tabs reloads it.
        storeName.setText("");
        // A full background-and-return cycle on the same controller, as when coming back from
        // another app.
        tabs.pause().stop().restart().start().resume();
        AppRun.settle();
        // null here means no second route intent was started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The refilled name shows that the store card was reloaded on return.
        assertEquals("上海徐汇店", storeName.getText().toString());
    }

    @Test
    public void withoutLocationTheStoreIsUnknownAndTheMapAsksForItFirst() {
        WecareMainTabActivity main = startTabs();
        // Without location permission the card shows placeholder texts in place of a store.
        assertEquals("未知位置", text(main, R.id.tv_store_name));
        assertEquals("请前往 “设置/应用程序” 打开位置权限", text(main, R.id.tv_store_address));

        AppRun.click(main, R.id.iv_store_map);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The map tap asks for both location permissions with request code 1001, in LOCATION
        // order.
        assertEquals(1001, asked.requestCode);
        assertArrayEquals(LOCATION, asked.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action; the
        // null that follows shows the tap started nothing else.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        // fine location refused for good, coarse could still be asked: only the settings help
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // Index 0 (fine) is -1, denied, and index 1 (coarse) is 0, granted; with a rationale set
        // only for coarse, this is the toast expected.
        main.onRequestPermissionsResult(1001, LOCATION, new int[]{-1, 0});
        assertEquals("请前往 “设置/应用程序” 打开位置权限", ShadowToast.getTextOfLatestToast());

        // the system dialog pauses the tabs; the user allows
        tabs.pause();
        // Granted in the shadow before the callback, so permission checks made inside it find them
        // granted.
        shadowOf(app).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(1001, LOCATION, new int[]{0, 0});
        // Resuming after the grant lets the pending map tap go on to open the route and fill in
        // the store.
        tabs.resume();
        AppRun.settle();
        assertRouteToXuhui(shadowOf(main).getNextStartedActivity());
        assertEquals("上海徐汇店", text(main, R.id.tv_store_name));
    }

    @Test
    public void aFailedLoadShowsTheNoContentViewAndPullingToRefreshReloads() {
        // The server is unreachable only while the tabs first load, then restored so that the
        // later pull can succeed.
        serverUnreachable(true);
        WecareMainTabActivity main = startTabs();
        serverUnreachable(false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_full_content).getVisibility());
        // No rows at all, so the failed load left no university content.
        assertTrue(universityRows(main).isEmpty());

        // The simulated drag down reloads, and after settling the full content replaces the empty
        // view.
        pullDown(main.findViewById(R.id.refreshLayout));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_content).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_full_content).getVisibility());
        assertEquals("英国高校公布新学年申请时间表", text(main, R.id.tv_news_title_1));
        assertEquals(5, universityRows(main).size());
    }

    /** The server's times are UTC with a 24-hour hour: 12:30 stays 12:30 (not 00:30). */
    @Test
    public void parseDateReadsTheHourOfTheDay() {
        // 12:30Z must parse to the same epoch millis as Instant gives for that moment; reading the
        // hour on a 12-hour clock would give 00:30 and fail.
        assertEquals(Instant.parse("2024-03-02T12:30:00Z").toEpochMilli(),
                AppUtil.parseDate("2024-03-02T12:30:00.000Z").getTime());
        // A date without a time part gives null rather than an exception.
        assertNull(AppUtil.parseDate("2024-03-02"));
    }

    private WecareMainTabActivity startTabs() {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // controller is kept in tabs for later lifecycle calls.
        tabs = Robolectric.buildActivity(WecareMainTabActivity.class, WecareMainTabActivity.createIntent(app)).setup();
        // Settling lets network replies arrive before the caller reads any view.
        AppRun.settle();
        return tabs.get();
    }

    private static void assertRouteToXuhui(Intent route) {
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        Uri uri = route.getData();
        // Both ends are "lat,lng" query parameters: origin is the device position and destination
        // is the store.
        assertEquals("31.2304,121.4737", uri.getQueryParameter("origin"));
        assertEquals("31.19347,121.43705", uri.getQueryParameter("destination"));
        assertEquals("driving", uri.getQueryParameter("mode"));
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // not found.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> universityRows(Activity main) {
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // Starts at 1 because child 0 is not a university row; getChildCount counts only rows that
        // are laid out.
        for (int i = 1; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_consultant_item_name)).getText().toString());
        }
        return names;
    }

    /** A finger dragging the list down from its top. */
    private static void pullDown(View refreshLayout) {
        // Event times are based on uptime, and each event comes 20 ms after the one before.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // y goes 100, 200, then 800 and is released at 800: a 700-px drag down, with x held at
        // 300.
        int[] ys = {100, 200, 800, 800};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], 300, ys[i], 0);
            refreshLayout.dispatchTouchEvent(e);
            // Each event goes back to the pool once it has been dispatched.
            e.recycle();
        }
        // Settling lets the refresh request finish before the caller checks the views.
        AppRun.settle();
    }

    /**
     * Sends new connections through a proxy address where nothing listens, as if the server were
     * down. nonProxyHosts must be empty: any other value gets the JDK's loopback defaults
     * (localhost|127.*|...) appended, so 127.0.0.1 would still be reached directly.
     */
    static void serverUnreachable(boolean unreachable) {
        // Pooled connections are evicted so the next request opens a new connection, which reads
        // the proxy properties set below.
        HttpManager.getInstance().getClient().connectionPool().evictAll();
        if (unreachable) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            // Port 1 on loopback, where nothing listens, so every proxied connection is refused.
            System.setProperty("http.proxyPort", "1");
            System.setProperty("http.nonProxyHosts", "");
        } else {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }
}
