/*
 * Robolectric tests that start SplashActivity from the launcher intent or a deep-link URI and
 * follow what it starts: the declaration screen on first launch, the permission request with code
 * 1001, the detail screens named by openapp links, and finally WecareMainTabActivity. Other tests
 * restore a saved token through WecareApplication.onCreate, switch the five bottom tabs, leave on
 * a second back press, and check the user tab before and after login. setUp logs out, resets
 * StubServer and denies every permission in ALL. launchedBefore marks the app launched and grants
 * them. Helpers answer permission requests, return the class of the next started activity, poll
 * until background work finishes, and trap System.exit.
 */
package com.elranex.wecare;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.activity.DeclarationActivity;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.OrderActivity;
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.activity.SplashActivity;
import com.elranex.wecare.activity.UserInfoActivity;
import com.elranex.wecare.activity.VideoActivity;
import com.elranex.wecare.activity.WecareAboutActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch, declaration, deep links, session restore, main tabs and the user tab, driven
 * from the launcher as a user meets them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    private static final String[] ALL = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Bottom-bar ids, where index i matches shows[i] and labels[i] in
     * mainTabsSwitchOnTapAndBackTwiceLeaves.
     */
    private static final int[] TABS = {R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2,
            R.id.llBottomTabTab3, R.id.llBottomTabTab4};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.logout();
        StubServer.reset();
        // Robolectric keeps granted permissions from one test to the next.
        shadowOf(app).denyPermissions(ALL);
    }

    private Activity launch(String uri) {
        // A null uri gives the launcher intent; any other value becomes a VIEW intent carrying the
        // parsed deep link.
        Intent intent = uri == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return AppRun.start(SplashActivity.class, intent);
    }

    /** A later launch: the declaration was accepted and the permissions granted before. */
    private void launchedBefore() {
        // With the app marked launched and every permission in ALL granted, the splash shows no
        // declaration and asks for nothing.
        WecareApplication.getInstance().setLaunched();
        shadowOf(app).grantPermissions(ALL);
    }

    /** Answers the splash's permission request the same way for all, as the system would. */
    private void answer(Activity splash, int result) {
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // One result per requested permission, all set to the same value.
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Grants go into the shadow before the callback, so code it runs finds them granted,
            // as after a real system dialog.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        AppRun.advance(600);
    }

    /** Settles until the condition holds (lists are parsed on worker threads). */
    static void until(BooleanSupplier condition) {
        // At most 50 settle passes; the condition is checked once more afterwards, so a timeout
        // fails the assertion instead of hanging.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            AppRun.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Class<?> started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // Returns null when nothing was started; otherwise it loads the class by name, so
            // callers can compare it with class literals.
            return next == null ? null : Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstLaunchAsksTheDeclarationThenOpensTheTabsAndLaterLaunchesGoStraightThere() {
        Activity splash = launch(null);
        Activity declaration = AppRun.next(splash);
        assertTrue(declaration instanceof DeclarationActivity);

        TextView content = declaration.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        List<String> opened = new ArrayList<>();
        // Each clickable span is clicked in turn; it opens a web-page activity whose last loaded
        // URL is recorded after the span's own text.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            link.onClick(content);
            AppRun.settle();
            WebView page = AppRun.next(declaration).findViewById(R.id.library_wvWebView);
            opened.add(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)) + " "
                    + shadowOf(page).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList("《留学小管家服务协议》 http://app-host.example/services.html",
                "《隐私政策》 http://app-host.example/private.html"), opened);

        AppRun.click(declaration, R.id.btn_bottom);
        // The OK answer carries RESULT_STATUS "completed", the only value that lets the launch
        // continue.
        assertEquals("completed", shadowOf(declaration).getResultIntent().getStringExtra("RESULT_STATUS"));
        // Handing the declaration's result back to the splash leads to the permission request
        // answered next.
        AppRun.returnResult(splash, declaration);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        assertEquals(WecareMainTabActivity.class, started(splash));
        // The splash finishes once it has started the tabs.
        assertTrue(splash.isFinishing());
        assertFalse(WecareApplication.getInstance().isFirstLaunch());

        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget the starts so far (the list is shared by all activities)
        }
        Activity again = launch(null);
        // A later launch starts nothing at once; the tabs open only after 600 ms of clock.
        assertNull(started(again));
        AppRun.advance(600);
        assertEquals(WecareMainTabActivity.class, started(again));
    }

    @Test
    public void backingOutOfTheDeclarationClosesTheApp() {
        Activity splash = launch(null);
        Activity declaration = AppRun.next(splash);
        declaration.onBackPressed();
        // Back on the declaration returns RESULT_CANCELED, so the splash finishes without starting
        // anything and the first launch is still pending.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declaration).getResultCode());
        AppRun.returnResult(splash, declaration);
        assertTrue(splash.isFinishing());
        assertNull(started(splash));
        assertTrue(WecareApplication.getInstance().isFirstLaunch());
    }

    /** Only "completed" moves on: another OK answer leaves the splash open and starts nothing. */
    @Test
    public void aDeclarationAnswerOtherThanCompletedStartsNothing() {
        Activity splash = launch(null);
        Activity declaration = AppRun.next(splash);
        // RESULT_OK with any status other than "completed".
        declaration.setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_STATUS", "other"));
        declaration.finish();
        AppRun.returnResult(splash, declaration);
        AppRun.advance(600);
        assertFalse(splash.isFinishing());
        assertNull(started(splash));
    }

    @Test
    public void missingPermissionsAreAskedWith1001AndADenialStillOpensTheTabsWithAToast() {
        WecareApplication.getInstance().setLaunched();
        Activity splash = launch(null);
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        // All five permissions are missing, so all five are asked for, in ALL order.
        assertEquals(Arrays.asList(ALL), Arrays.asList(asked.requestedPermissions));
        answer(splash, PackageManager.PERMISSION_DENIED);
        assertEquals("请前往 “设置/应用程序” 打开所需权限", ShadowToast.getTextOfLatestToast());
        assertEquals(WecareMainTabActivity.class, started(splash));
    }

    /** Only the missing groups are asked for; an empty answer counts as granted (no toast). */
    @Test
    public void onlyMissingPermissionGroupsAreAsked() {
        WecareApplication.getInstance().setLaunched();
        // One permission from each of two groups is granted, and only CAMERA is then asked for, so
        // a granted member covers its whole group.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launch(null);
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // An empty result array is treated as granted: no toast, and the tabs still open.
        splash.onRequestPermissionsResult(1001, asked.requestedPermissions, new int[0]);
        AppRun.advance(600);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(WecareMainTabActivity.class, started(splash));
    }

    @Test
    public void deepLinksOpenTheirDetailAndLeavingItContinuesIntoTheApp() {
        // First launch: the video, then the declaration before anything else.
        Activity splash = launch("openapp://open?video_id=1");
        // On a first launch the video link opens the video screen before any declaration.
        Activity video = AppRun.next(splash);
        assertTrue(video instanceof VideoActivity);
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.video_net)).getVideoPath().endsWith("/files/video-1.mp4"));
        video.finish();
        AppRun.returnResult(splash, video);
        // Closing the video returns to the splash, which starts the declaration because the app
        // was never launched.
        assertEquals(DeclarationActivity.class, started(splash));

        // A non-numeric id is no deep link: the normal first launch.
        assertEquals(DeclarationActivity.class, started(launch("openapp://open?employee_id=x")));

        launchedBefore();
        // Each pair holds a query and a text the opened detail screen must show; screens holds the
        // expected class at the same index.
        String[][] links = {{"employee_id=2", "陈静"}, {"product_id=3", "研究生申请全程服务"}};
        Class<?>[] screens = {ConsultantActivity.class, ProductActivity.class};
        for (int i = 0; i < links.length; i++) {
            splash = launch("openapp://open?" + links[i][0]);
            Activity detail = AppRun.next(splash);
            assertEquals(screens[i], detail.getClass());
            assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains(links[i][1]));
            detail.finish();
            AppRun.returnResult(splash, detail);
            // Once the app has been launched before, closing a detail screen leads the splash
            // straight to the tabs.
            assertEquals(WecareMainTabActivity.class, started(splash));
        }
    }

    /** The first non-empty parameter wins; an id of 0 or another scheme is the normal launch. */
    @Test
    public void deepLinkParsingRules() {
        launchedBefore();
        // video_id is empty, so it is skipped; the consultant screen opens with id 4 even though
        // product_id=9 comes earlier in the query.
        Intent opened = shadowOf(launch("openapp://open?video_id=&product_id=9&employee_id=4")).getNextStartedActivity();
        assertEquals(ConsultantActivity.class.getName(), opened.getComponent().getClassName());
        // The id travels as a long extra named INTENT_ID.
        assertEquals(4, opened.getLongExtra("INTENT_ID", 0));
        // A product id of 0 and an https scheme are both treated as a plain launch: no detail
        // screen, then the tabs after 600 ms.
        for (String plain : new String[]{"openapp://open?product_id=0", "https://open?product_id=3"}) {
            Activity splash = launch(plain);
            assertNull(started(splash));
            AppRun.advance(600);
            assertEquals(WecareMainTabActivity.class, started(splash));
        }
    }

    @Test
    public void aSavedTokenIsRestoredAtStartAndARefusedOneStaysLoggedOut() {
        WecareApplication application = WecareApplication.getInstance();
        // A token the server accepts is saved under KEY_AUTHENTICATION before onCreate runs again.
        PreferencesUtil.put(application, WecareApplication.KEY_AUTHENTICATION, StubServer.tokenFor("13800000002"));
        application.onCreate();
        // Restoring is asynchronous: the session counts as logged in only after settle delivers
        // the server's reply.
        assertFalse(application.isLoggedIn());
        AppRun.settle();
        assertTrue(application.isLoggedIn());
        assertEquals("李娜", application.getCurrentUserAccount().getName());

        AppRun.logout();
        // A token the server refuses keeps the session logged out.
        PreferencesUtil.put(application, WecareApplication.KEY_AUTHENTICATION, "refused");
        application.onCreate();
        AppRun.settle();
        assertFalse(application.isLoggedIn());

        AppRun.logout();
        PreferencesUtil.put(application, WecareApplication.KEY_AUTHENTICATION, StubServer.tokenFor("13800000002"));
        application.onCreate();
        // Logging out before the reply arrives means a late reply must not log the user back in.
        application.removeCurrentUser();   // logged out before the reply
        AppRun.settle();
        assertFalse(application.isLoggedIn());
    }

    /** The bottom bar (the products tab's header uses the same ids, so look only in the bar). */
    static View tab(Activity main, int id) {
        // The fragment container's parent is the root, and its last child is the bottom bar
        // searched here.
        ViewGroup root = (ViewGroup) main.findViewById(R.id.flMainTabFragmentContainer).getParent();
        return root.getChildAt(root.getChildCount() - 1).findViewById(id);
    }

    @Test
    public void mainTabsSwitchOnTapAndBackTwiceLeaves() {
        launchedBefore();
        Activity main = AppRun.start(WecareMainTabActivity.class, WecareMainTabActivity.createIntent(app));
        View container = main.findViewById(R.id.flMainTabFragmentContainer);
        String[] shows = {"英国高校公布新学年申请时间表", "王晓", "暂无消息", "雅思强化班", "点击登录"};
        String[] labels = {"首页", "顾问", "消息", "服务", "我的"};
        // Tabs are tapped from last to first, so each tap moves the selection away from a
        // different tab.
        for (int i = TABS.length - 1; i >= 0; i--) {
            tab(main, TABS[i]).performClick();
            String shown = shows[i];
            // Tab content loads in the background, so until polls for the text that tab must show.
            until(() -> AppRun.texts(container).contains(shown));
            for (int j = 0; j < TABS.length; j++) {
                View bar = tab(main, TABS[j]);
                // Each bar item holds its icon at child 0 and its label at child 1; an item counts
                // as selected only when both are selected.
                TextView label = (TextView) ((ViewGroup) bar).getChildAt(1);
                assertEquals(labels[j], label.getText().toString());
                assertEquals(i == j, label.isSelected() && ((ViewGroup) bar).getChildAt(0).isSelected());
            }
        }

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back key only shows a toast and leaves the activity running; the second one
        // must exit.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        AppRun.settle();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertExits(() -> main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        // The task is moved to the back before the exit call.
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /** Runs r, which must ask the JVM to exit with 0; the exit is stopped here. */
    @SuppressWarnings("removal")
    static void assertExits(Runnable r) {
        // The previous manager is kept so that finally can restore it whatever happens.
        SecurityManager before = System.getSecurityManager();
        // Stays -1 unless checkExit records an exit code.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exit is intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the JVM from exiting and unwinds out of r.run.
                throw new SecurityException("exit");
            }
        });
        try {
            r.run();
            // Reached only if r returns without exiting; fail throws AssertionError, which the
            // SecurityException catch does not take.
            fail("did not leave");
        } catch (SecurityException expected) {
            // The code passed to System.exit must be 0.
            assertEquals(0, status[0]);
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void theUserTabOffersLoginThenShowsTheUserAndLeadsToProfileOrdersAndAbout() {
        launchedBefore();
        // The controller is kept so that the tabs can be paused and resumed after login.
        ActivityController<WecareMainTabActivity> controller =
                Robolectric.buildActivity(WecareMainTabActivity.class, WecareMainTabActivity.createIntent(app)).setup();
        Activity main = controller.get();
        tab(main, TABS[4]).performClick();
        AppRun.settle();
        ImageView avatar = main.findViewById(R.id.iv_user_tab_avatar);
        int[] rows = {R.id.ll_user_tab_user, R.id.ll_user_tab_orders, R.id.ll_user_tab_about};
        // out gives each row's target when logged out and in gives it when logged in; the about
        // row opens the same screen either way.
        Class<?>[] out = {LoginActivity.class, LoginActivity.class, WecareAboutActivity.class};
        Class<?>[] in = {UserInfoActivity.class, OrderActivity.class, WecareAboutActivity.class};
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_user_tab_name)).getText().toString());
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(main, rows[i]);
            assertEquals(out[i], started(main));
        }
        // The avatar before login is kept so the test can wait for the user's image to replace it.
        Object logo = avatar.getDrawable();

        AppRun.login("13800000002");
        // A pause and resume makes the user tab show the logged-in user.
        controller.pause().resume();
        assertEquals("李娜", ((TextView) main.findViewById(R.id.tv_user_tab_name)).getText().toString());
        // The user's avatar loads in the background, so the test polls until the drawable changes.
        until(() -> avatar.getDrawable() != logo);
        for (int i = 0; i < rows.length; i++) {
            AppRun.click(main, rows[i]);
            assertEquals(in[i], started(main));
        }
    }
}
