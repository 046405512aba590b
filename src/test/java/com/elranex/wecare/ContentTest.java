/*
 * Robolectric tests that open the news, university, video and store list screens, read each
 * visible row's title, and click rows to check that the detail screen opened next shows the same
 * title. rowTitles, clickRow and eachRowOpensItsItem all treat the text that AppRun.texts collects
 * from a row as " | "-separated, with the title first. Further cases cover an item with no images,
 * an id that cannot be loaded, a video with no file, and sharing to WeChat. assertShared only
 * finds an outgoing request after installWeChat has put a matching WeChat package on the device.
 * The very tall screen qualifier lets every row be laid out as a child of the ListView, which
 * rowTitles and clickRow need.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elranex.library.base.BaseView;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.activity.NewsActivity;
import com.elranex.wecare.activity.NewsListActivity;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.activity.StoreListActivity;
import com.elranex.wecare.activity.UniversitiesListActivity;
import com.elranex.wecare.activity.UniversityActivity;
import com.elranex.wecare.activity.VideoActivity;
import com.elranex.wecare.activity.VideosListActivity;
import com.elranex.wecare.model.News;
import com.elranex.wecare.model.University;
import com.elranex.wecare.model.Video;
import com.elranex.wecare.view.StoreOrderView;
import com.elranex.wecare.view.StoreView;
import com.elranex.wecare.view.UniversityView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists the home tab leads to (news, universities, videos, stores), their detail screens,
 * and sharing to WeChat, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp-xhdpi")
public class ContentTest {
    /**
     * Used to build every launch intent and, in installWeChat, to reach the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void newsListShowsThePublishedNewsAndEachItemOpens() {
        Activity list = AppRun.start(NewsListActivity.class, NewsListActivity.createIntent(app, 0));
        // Expected titles in the order the rows are laid out from top to bottom.
        assertEquals(Arrays.asList("英国高校公布新学年申请时间表", "雅思考试新增机考场次", "澳洲学生签证政策解读",
                "美国研究生申请文书写作要点", "加拿大高校奖学金申请指南"), rowTitles(list));
        // The returned activity is the detail opened from the last row, so its full text is
        // checked against that item.
        String shown = AppRun.texts(eachRowOpensItsItem(list, R.id.tv_product_detail_title).getWindow().getDecorView());
        assertTrue(shown, shown.contains("加拿大高校奖学金申请指南 | 留学资讯 | "));
        assertTrue(shown, shown.contains(" | 518 人阅读 | 加拿大多所高校为国际学生提供入学奖学金，部分无需单独申请。"));

        // Puts a news item whose image2 array is empty into the cache under key "9", then opens id
        // 9 to check that the detail screen still shows the title.
        CacheManager.getInstance().save(News.class, JSON.parseArray("[{\"id\":9,\"title\":\"无图\",\"image2\":[]}]", News.class).get(0), "9");
        assertEquals("无图", title(AppRun.start(NewsActivity.class, NewsActivity.createIntent(app, 9L))));
    }

    @Test
    public void universitiesListIsNewestFirstAndEachItemOpens() {
        // Kept as UniversitiesListActivity rather than Activity because setList is called on it
        // further down.
        UniversitiesListActivity list = AppRun.start(UniversitiesListActivity.class, UniversitiesListActivity.createIntent(app, 0));
        assertEquals(Arrays.asList("加州大学洛杉矶分校", "新加坡国立大学", "多伦多大学", "伦敦大学学院", "墨尔本大学",
                "香港大学", "爱丁堡大学"), rowTitles(list));
        String shown = AppRun.texts(eachRowOpensItsItem(list, R.id.tv_product_detail_title).getWindow().getDecorView());
        assertTrue(shown, shown.contains("爱丁堡大学 | 英国 · 爱丁堡 | 苏格兰古老学府，人文与信息学并重。"));

        // a row binds an empty university or store: no images, no logo
        FrameLayout parent = new FrameLayout(list);
        // No assertion follows: the loop passes only if createView and bindView(null) return
        // without throwing for all three row views.
        for (BaseView row : new BaseView[]{new UniversityView(list, parent), new StoreView(list, parent), new StoreOrderView(list, parent)}) {
            row.createView();
            row.bindView(null);
        }
        // Every item gets the same images and thumbnail, so only the updated_at values can change
        // the order.
        String pics = "\"images\":[{\"url\":\"u\"}],\"thumbnail\":{\"url\":\"u\"}";
        // A and C carry an updated_at, with C's later than A's, and B has none. The expected order
        // is therefore C, A, B.
        list.setList(JSON.parseArray("[{\"id\":1,\"name\":\"A\",\"updated_at\":\"2024-03-01\"," + pics + "},{\"id\":2,\"name\":\"B\","
                + pics + "},{\"id\":3,\"name\":\"C\",\"updated_at\":\"2024-03-09\"," + pics + "}]", University.class));
        // Lets the list lay its rows out again after setList before they are read.
        AppRun.settle();
        assertEquals(Arrays.asList("C", "A", "B"), rowTitles(list));   // one without a date goes last
        // Same empty-images check as for news, this time through the university cache and detail
        // screen.
        CacheManager.getInstance().save(University.class, JSON.parseArray("[{\"id\":9,\"name\":\"无图\",\"images\":[]}]", University.class).get(0), "9");
        assertEquals("无图", title(AppRun.start(UniversityActivity.class, UniversityActivity.createIntent(app, 9L))));
    }

    @Test
    public void videosListIsNewestFirstPlaysAVideoAndRefusesOneWithoutAFile() {
        Activity list = AppRun.start(VideosListActivity.class, VideosListActivity.createIntent(app, 0));
        assertEquals(Arrays.asList("顾问带你看校园", "留学申请全流程", "签证面试注意事项"), rowTitles(list));

        // The third row is the video without a file: a toast appears and no activity is started.
        clickRow(list, 2);
        assertEquals("该视频无效", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        CacheManager.getInstance().save(Video.class, null, "2");   // not cached: fetched by id
        // Row 0 is the video with id 2, so the player opened next must point at that video's file.
        clickRow(list, 0);
        assertPlaying(AppRun.next(list), "/files/video-2.mp4");
    }

    @Test
    public void aVideoNotInTheCacheIsFetchedById() {
        // Id 2 loads and plays its file; id 99 matches no video, so only the failure toast is
        // checked.
        assertPlaying(AppRun.start(VideoActivity.class, VideoActivity.createIntent(app, 2L)), "/files/video-2.mp4");
        AppRun.start(VideoActivity.class, VideoActivity.createIntent(app, 99L));   // no such video
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storesListAndAStorePageWithOnlyItsOwnConsultants() {
        Activity list = AppRun.start(StoreListActivity.class, StoreListActivity.createIntent(app, 0));
        assertEquals(Arrays.asList("北京旗舰店", "上海徐汇店", "广州天河店"), rowTitles(list));
        // Checks every store row against its detail's store-name view; the returned activity is
        // not needed here.
        eachRowOpensItsItem(list, R.id.tv_store_name);

        clickRow(list, 1);
        Activity store = AppRun.next(list);
        String shown = AppRun.texts(store.getWindow().getDecorView());
        // The full text of the second store's page: name, address, phone, the consultants heading
        // and exactly one consultant.
        assertTrue(shown, shown.contains("上海徐汇店 | 上海市徐汇区漕溪北路18号 | 021-64000002 | 门店顾问 | 陈静 | "));
        // A consultant name that must not appear on this store's page.
        assertFalse(shown, shown.contains("王晓"));
        final ImageView picture = store.findViewById(R.id.iv_store_detail_picture);
        final ImageView picture2 = store.findViewById(R.id.iv_store_detail_picture2);
        // Settles up to 100 times until both pictures have a drawable; the assertions below still
        // fail if either is missing after that.
        for (int i = 0; i < 100 && (picture.getDrawable() == null || picture2.getDrawable() == null); i++) {
            AppRun.settle();
        }
        assertNotNull(picture.getDrawable());
        assertNotNull(picture2.getDrawable());
        // The Banner's first child is its ViewPager, and the store's banner must hold two pages.
        assertEquals(2, ((ViewPager) ((Banner) store.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void sharingAVideoAConsultantOrAProductSendsItToWeChat() throws Exception {
        Activity video = AppRun.start(VideoActivity.class, VideoActivity.createIntent(app, 1L));
        AppRun.click(video, R.id.tv_share);
        // No WeChat package is installed yet, so tapping share starts no activity.
        assertNull("no WeChat on this phone", shadowOf(video).getNextStartedActivity());

        installWeChat();
        // Each kind of item shares its own title and a link carrying its id under a parameter
        // named for that kind.
        assertShared(video, "留学申请全流程", "https://share.example/launch.html?video_id=1");
        assertShared(AppRun.start(ConsultantActivity.class, ConsultantActivity.createIntent(app, 2L)),
                "陈静", "https://api.wecare.example/launch.html?employee_id=2");
        assertShared(AppRun.start(ProductActivity.class, ProductActivity.createIntent(app, 1L)),
                "雅思强化班", "https://api.shop.example/launch.html?product_id=1");
        // Id 99 exists for neither a video nor a product, so neither screen has anything loaded to
        // share.
        for (Activity none : new Activity[]{AppRun.start(VideoActivity.class, VideoActivity.createIntent(app, 99L)),
                AppRun.start(ProductActivity.class, ProductActivity.createIntent(app, 99L))}) {
            AppRun.click(none, R.id.tv_share);   // no such item, nothing loaded: nothing is sent
            assertNull(shadowOf(none).getNextStartedActivity());
        }
    }

    private static void assertPlaying(Activity video, String file) {
        // Reads the VideoView's state through its Robolectric shadow.
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_net));
        assertTrue(player.getVideoPath(), player.getVideoPath().endsWith(file));
        // START means playback was started, not merely that a path was set.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    /** A phone with WeChat: the package com.tencent.mm, signed as the real WeChat SDK checks. */
    private void installWeChat() throws Exception {
        // Reads the SDK's non-public static signature constant by reflection, so the fake package
        // carries the very signature the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // get(null) works because the field is static.
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Registers the package with Robolectric's package manager, where the SDK's installed-app
        // lookup will find it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** Taps share and reads back the request that the WeChat SDK handed to WeChat. */
    private static void assertShared(Activity activity, String title, String link) {
        AppRun.click(activity, R.id.tv_share);
        // Takes the intent the share tap started; it is null if nothing was sent.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilds the SDK request from the intent's extras to inspect the message that was sent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(title, req.message.title);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // WXSceneSession sends the message to a chat rather than to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // decodeByteArray returns null for bytes that are not an image, so the thumbnail must be a
        // real bitmap.
        assertNotNull(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length));
    }

    private static String title(Activity detail) {
        return ((TextView) detail.findViewById(R.id.tv_product_detail_title)).getText().toString();
    }

    /**
     * Only rows laid out as children are read. A row whose texts are "A | B" yields "A"; a row
     * with no separator yields its whole text.
     */
    private static List<String> rowTitles(Activity list) {
        ListView rows = list.findViewById(R.id.lvBaseList);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The pipe is escaped because split takes a regular expression.
            titles.add(AppRun.texts(rows.getChildAt(i)).split(" \\| ")[0]);
        }
        return titles;
    }

    /**
     * The row at position must be a laid-out child, since getChildAt supplies the clicked view.
     */
    private static void clickRow(Activity list, int position) {
        ListView rows = list.findViewById(R.id.lvBaseList);
        rows.performItemClick(rows.getChildAt(position), position, rows.getItemIdAtPosition(position));
        // Settles so that the click's effects, such as a toast or a started activity, are in place
        // before the caller checks them.
        AppRun.settle();
    }

    /** The detail screens read only the cache: each row opens a screen titled as the row. */
    private static Activity eachRowOpensItsItem(Activity list, int titleId) {
        List<String> titles = rowTitles(list);
        Activity detail = null;
        for (int i = 0; i < titles.size(); i++) {
            clickRow(list, i);
            // AppRun.next gives the activity started by this click, which is then compared with
            // the row's title.
            detail = AppRun.next(list);
            assertEquals(titles.get(i), ((TextView) detail.findViewById(titleId)).getText().toString());
        }
        // Returns the last detail opened, or null if the list had no rows.
        return detail;
    }
}
