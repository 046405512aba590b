/*
 * Drives the account screens under Robolectric as a user would: activities are built or started,
 * views are clicked and typed into through AppRun, and settling lets StubServer's replies arrive
 * before each check. StubServer also reports what it issued, such as the last SMS code and the
 * token per phone, while profile() reads back what the server stored. State shared between steps
 * lives in the WecareApplication singleton, Robolectric's toast and activity records and
 * ShadowBeta's static fields, so every test starts logged out against a reset server.
 */
package com.elranex.wecare;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elranex.library.ui.CutPictureActivity;
import com.elranex.library.ui.SelectPictureActivity;
import com.elranex.library.ui.WebViewActivity;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.UpgradeActivity;
import com.elranex.wecare.activity.UserEditActivity;
import com.elranex.wecare.activity.UserInfoActivity;
import com.elranex.wecare.activity.UserPasswordEditActivity;
import com.elranex.wecare.activity.WecareAboutActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.UserAccount;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.PreferencesUtil;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in, the profile, editing it and the avatar, about and upgrade, run against the
 * stand-in server as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Runs before every test so a login, token or SMS code left by one test cannot reach the next.
     */
    @Before
    public void setUp() {
        AppRun.logout();
        StubServer.reset();
    }

    @Test
    public void logInWithSmsCodeFromUserTab() {
        // setup() takes the activity through create, start and resume; settling then lets its
        // first requests finish before the tab is clicked.
        ActivityController<WecareMainTabActivity> main = Robolectric.buildActivity(WecareMainTabActivity.class).setup();
        AppRun.settle();
        AppRun.click(main.get(), R.id.llBottomTabTab4);
        assertEquals("点击登录", text(main.get(), R.id.tv_user_tab_name));
        AppRun.click(main.get(), R.id.ll_user_tab_user);
        LoginActivity login = AppRun.next(main.get());

        type(login, R.id.et_account_phone, "13800000001");
        AppRun.click(login, R.id.tv_get_sms_code);
        assertEquals("请查收短信验证码", ShadowToast.getTextOfLatestToast());
        // The button turns into a countdown, digits then the seconds suffix; the regex checks only
        // that shape, not the starting number.
        assertTrue(text(login, R.id.tv_get_sms_code).matches("\\d+秒后重新获取"));
        String code = StubServer.lastSmsCode("13800000001");
        assertNotNull(code);
        // a second tap during the countdown asks for no new code
        int toasts = ShadowToast.shownToastCount();
        AppRun.click(login, R.id.tv_get_sms_code);
        // An unchanged toast count and the same stored code show that the second tap sent no
        // request.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(code, StubServer.lastSmsCode("13800000001"));

        type(login, R.id.et_sms_code, code);
        AppRun.click(login, R.id.btn_login);
        assertTrue(login.isFinishing());
        assertEquals("张伟", account().getName());
        // The in-memory token must equal the one saved under KEY_AUTHENTICATION.
        assertEquals(WecareApplication.getInstance().getCurrentUserToken(),
                PreferencesUtil.get(login, WecareApplication.KEY_AUTHENTICATION, ""));

        // The tab shows the new name only after main is paused and resumed, so the test relies on
        // the tab refreshing when the activity comes back.
        main.pause().resume();
        AppRun.settle();
        assertEquals("张伟", text(main.get(), R.id.tv_user_tab_name));
    }

    @Test
    public void newPhoneIsRegisteredAndLoggedIn() {
        LoginActivity login = AppRun.start(LoginActivity.class, LoginActivity.createIntent(app()));
        type(login, R.id.et_account_phone, "13900000009");
        AppRun.click(login, R.id.tv_get_sms_code);
        type(login, R.id.et_sms_code, StubServer.lastSmsCode("13900000009"));
        AppRun.click(login, R.id.btn_login);

        assertTrue(login.isFinishing());
        // For a phone with no account the server creates one whose name masks the middle digits:
        // 13900000009 becomes 139****0009.
        assertEquals("用户 139****0009", account().getName());
        assertNotNull(StubServer.tokenFor("13900000009"));
        // reply starts as an empty string, not null, so the null check can pass only if the
        // callback ran and set it to null.
        String[] reply = {""};
        HttpRequest.loginByPassword("13900000009", "nopassword", 0, (code, json, e) -> reply[0] = json);
        AppRun.settle();
        assertNull(reply[0]);   // new accounts share no password
    }

    @Test
    public void loginChecksShowTheirToasts() {
        LoginActivity login = AppRun.start(LoginActivity.class, LoginActivity.createIntent(app()));
        AppRun.click(login, R.id.tv_get_sms_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account_phone, "1380000");
        AppRun.click(login, R.id.tv_get_sms_code);
        assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_account_phone, "13800000002");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.click(login, R.id.tv_get_sms_code);
        assertEquals("网络未连接，请检查您的网络", ShadowToast.getTextOfLatestToast());
        // No code was stored, which shows the offline tap never reached StubServer.
        assertNull(StubServer.lastSmsCode("13800000002"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // With no code typed the empty-code toast shows, two digits fail the length check, and
        // 1234 passes both but no code has yet been issued for this phone.
        AppRun.click(login, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_sms_code, "12");
        AppRun.click(login, R.id.btn_login);
        assertEquals("请输入有效的验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_sms_code, "1234");
        AppRun.click(login, R.id.btn_login);
        assertEquals("您输入的验证码不正确，请重新获取验证码", ShadowToast.getTextOfLatestToast());

        AppRun.click(login, R.id.tv_get_sms_code);
        String code = StubServer.lastSmsCode("13800000002");
        // Builds a four-digit code unlike the issued one: for codes 1000 to 9999 it gives code
        // plus one, wrapping 9999 to 1000; for 1234, (1234 - 999) % 9000 = 235 and 1000 + 235 =
        // 1235.
        type(login, R.id.et_sms_code, String.valueOf(1000 + (Integer.parseInt(code) - 999) % 9000));
        AppRun.click(login, R.id.btn_login);
        assertEquals("您输入的验证码不正确，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(WecareApplication.getInstance().isLoggedIn());

        type(login, R.id.et_sms_code, code);
        type(login, R.id.et_account_phone, "13800000001");   // not the phone the code went to
        AppRun.click(login, R.id.btn_login);
        // The right code with another phone gives the general login-failure toast, not the
        // wrong-code one.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account_phone, "13800000002");
        AppRun.click(login, R.id.btn_login);
        // The same code still logs in with its own phone, so the failed attempts above did not use
        // it up.
        assertEquals("李娜", account().getName());

        // Reachability is restored before the check, which only reads the latest toast shown
        // during the click.
        HomeTest.serverUnreachable(true);
        AppRun.click(login, R.id.tv_get_sms_code);
        HomeTest.serverUnreachable(false);
        assertEquals("获取验证码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsUserAndLogsOutOnConfirm() {
        AppRun.login("13800000001");
        account().setGender(null);   // not set yet
        UserInfoActivity info = AppRun.start(UserInfoActivity.class, UserInfoActivity.createIntent(app()));
        // With gender null the name is followed by the male title, so a missing gender shows as
        // male.
        assertEquals("张伟 先生", text(info, R.id.tv_user_name));
        ImageView avatar = info.findViewById(R.id.iv_user_avatar);
        waitFor(() -> avatar.getDrawable() != null);

        AppRun.click(info, R.id.btn_logout);
        // The negative button closes the dialog and leaves the user logged in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertTrue(WecareApplication.getInstance().isLoggedIn());

        AppRun.click(info, R.id.btn_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertEquals("成功退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(WecareApplication.getInstance().isLoggedIn());
        assertEquals("", PreferencesUtil.get(info, WecareApplication.KEY_AUTHENTICATION, ""));
        assertTrue(info.isFinishing());
    }

    @Test
    public void editNameAndGenderUpdatesServerAndProfile() {
        AppRun.login("13800000001");
        // Built as a controller so it can be paused and resumed after the edit screen closes.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class,
                UserInfoActivity.createIntent(app())).setup();
        AppRun.click(info.get(), R.id.btn_edit);
        UserEditActivity edit = AppRun.next(info.get());
        assertEquals("张伟", text(edit, R.id.et_input_name));

        type(edit, R.id.et_input_name, "王芳");
        // Ticking the second box picks the female gender, which the server stores as f.
        AppRun.click(edit, R.id.checkbox_2);
        AppRun.click(edit, R.id.btn_bottom);
        assertEquals("成功修改用户资料", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        JSONObject profile = profile();
        assertEquals("王芳", profile.getString("name"));
        assertEquals("f", profile.getString("gender"));

        info.pause().resume();
        // After resume the profile shows the new name with the female title.
        assertEquals("王芳 女士", text(info.get(), R.id.tv_user_name));
    }

    @Test
    public void editChecksNameAndGender() {
        AppRun.login("13800000001");
        UserEditActivity edit = AppRun.start(UserEditActivity.class, UserEditActivity.createIntent(app()));
        type(edit, R.id.et_input_name, "");
        AppRun.click(edit, R.id.btn_bottom);
        assertEquals("请输入家长姓名", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.et_input_name, "王芳");
        AppRun.click(edit, R.id.checkbox_1);   // unticks the only ticked box
        AppRun.click(edit, R.id.btn_bottom);
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the server still holds the old name, so no update was sent.
        assertFalse(edit.isFinishing());
        assertEquals("张伟", profile().getString("name"));
    }

    @Test
    public void changeAvatarThroughSelectAndCut() throws Exception {
        AppRun.login("13800000001");
        UserEditActivity edit = AppRun.start(UserEditActivity.class, UserEditActivity.createIntent(app()));
        AppRun.click(edit, R.id.iv_user_avatar);
        // pickFromGallery answers the picker with a 400 by 300 PNG, which leads on to
        // CutPictureActivity.
        pickFromGallery(edit, gallery(picture("photo.png", 400, 300)));

        CutPictureActivity cut = AppRun.next(edit);
        AppRun.returnResult(edit, cut);
        assertEquals("成功更换头像", ShadowToast.getTextOfLatestToast());
        String url = account().getAvatar().getUrl();
        assertTrue(url, url.contains("/files/uploads/"));
        // The URL on the local account must be the one the server stored.
        assertEquals(url, profile().getJSONObject("avatar").getString("url"));
        // the shown avatar is the 200 px square cut, not the seeded 120 px one
        ImageView avatar = edit.findViewById(R.id.iv_user_avatar);
        waitFor(() -> width(avatar.getDrawable()) == 200);
    }

    @Test
    public void pictureThatCannotBeFoundIsRefused() {
        AppRun.login("13800000001");
        UserEditActivity edit = AppRun.start(UserEditActivity.class, UserEditActivity.createIntent(app()));
        AppRun.click(edit, R.id.iv_user_avatar);
        pickFromGallery(edit, Uri.parse("content://gallery/images/7"));   // nothing opens it
        assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());
        // pickFromGallery already popped the earlier records, so null here means no cut screen was
        // started.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void passwordEditOpensWithPhoneAndCodeFields() {
        UserPasswordEditActivity a = AppRun.start(UserPasswordEditActivity.class, UserPasswordEditActivity.createIntent(app()));
        assertTrue(a.findViewById(R.id.et_account_phone) instanceof EditText);
        assertTrue(a.findViewById(R.id.et_sms_code) instanceof EditText);
        assertTrue(a.findViewById(R.id.tv_get_sms_code).isShown());
    }

    @Test
    public void aboutShowsVersionChecksUpgradeAndOpensPages() {
        WecareAboutActivity about = AppRun.start(WecareAboutActivity.class, WecareAboutActivity.createIntent(app()));
        // The version text must be the label, a space and a number with at least one dot, such as
        // 1.2.7.
        assertTrue(text(about, R.id.tv_app_info).matches("版本号 [\\d.]+\\.\\d+"));

        // no Bugly server here: the check reports that it is running through WecareApplication's listener
        AppRun.click(about, R.id.ll_check_upgrade);
        assertEquals("正在检查新版本…", ShadowToast.getTextOfLatestToast());

        AppRun.click(about, R.id.ll_privacy_policy);
        // Each page opens WebViewActivity with its address in INTENT_URL; only the end of the
        // address is checked.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra(WebViewActivity.INTENT_URL).endsWith("/private.html"));
        AppRun.click(about, R.id.ll_user_agreement);
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra(WebViewActivity.INTENT_URL).endsWith("/services.html"));
    }

    /**
     * Bugly's Beta initialises only in the app's main process, which a Robolectric run never is, so
     * its strategy store stays empty here: ShadowBeta stands for the SDK's upgrade store and
     * downloader. The UpgradeInfo reaches the listener that WecareApplication sets, as Bugly hands it.
     */
    @Test
    @Config(shadows = ShadowBeta.class, instrumentedPackages = "com.tencent.bugly.beta")
    public void upgradeShowsInfoAndDrivesTheDownload() {
        UpgradeInfo info = Shadow.newInstanceOf(UpgradeInfo.class);
        info.title = "新版本";
        info.versionName = "1.2";
        info.versionCode = 7;
        info.publishTime = 1700000000000L;
        info.newFeature = "修复问题";
        // Both statics must be set before the listener runs: ShadowBeta returns them, and
        // startDownload and registerDownloadListener call into task.
        ShadowBeta.info = info;
        FakeTask task = new FakeTask();
        ShadowBeta.task = task;

        Beta.upgradeListener.onUpgrade(0, null, true, false);
        assertEquals("已是最新版.", ShadowToast.getTextOfLatestToast());
        Beta.upgradeListener.onUpgrade(0, info, true, false);
        // The start is recorded on the application, so the intent is taken from there and passed
        // to AppRun.start.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UpgradeActivity upgrade = AppRun.start(UpgradeActivity.class, started);
        String shown = AppRun.texts(upgrade.getWindow().getDecorView());
        // The version row joins versionName and versionCode with a dot, so 1.2 and 7 show as
        // 1.2.7; startsWith allows further texts after the buttons.
        assertTrue(shown, shown.startsWith("新版本 | 版本号  1.2.7 | 更新时间  2023-11-14 22:13:20 | 更新说明 \n修复问题 | 取消 | 开始下载"));

        // After the start tap the button offers pause and the activity is finishing, yet the
        // checks below still read its views as the download listener updates them.
        AppRun.click(upgrade, R.id.start);
        assertEquals("暂停", text(upgrade, R.id.start));
        assertTrue(upgrade.isFinishing());
        // Reporting 512 saved bytes through onReceive makes the screen show the count.
        task.progress(512);
        assertEquals("512", text(upgrade, R.id.tv));
        // Once status is COMPLETE, progress calls onCompleted instead and the button offers
        // install.
        task.status = DownloadTask.COMPLETE;
        task.progress(2048);
        assertEquals("安装", text(upgrade, R.id.start));
    }

    /**
     * Robolectric routes Beta's static calls here only in the test whose Config names this class.
     */
    @Implements(Beta.class)
    public static class ShadowBeta {
        static UpgradeInfo info;
        static DownloadTask task;

        @Implementation
        protected static UpgradeInfo getUpgradeInfo() {
            return info;
        }

        @Implementation
        protected static DownloadTask getStrategyTask() {
            return task;
        }

        /**
         * Starts the fake download and returns the same task; a null task throws here.
         */
        @Implementation
        protected static DownloadTask startDownload() {
            task.download();
            return task;
        }

        @Implementation
        protected static void registerDownloadListener(DownloadListener listener) {
            task.addListener(listener);
        }

        /**
         * Does nothing, so listeners stay registered on the task.
         */
        @Implementation
        protected static void unregisterDownloadListener() {
        }
    }

    /** A download whose progress the test reports to its listeners, as Bugly's downloader does. */
    static class FakeTask extends DownloadTask {
        int status = INIT;

        FakeTask() {
            // The address points at StubServer and the save path is fixed; nothing is fetched, as
            // download only changes status.
            super(StubServer.url() + "/files/wecare.apk", "/tmp", "wecare.apk", "md5");
        }

        /**
         * Records the saved length and tells every listener in d, with onCompleted once status is
         * COMPLETE and onReceive otherwise, then settles so posted view updates run before the
         * test reads them.
         */
        void progress(long saved) {
            setSavedLength(saved);
            for (DownloadListener l : d) {
                if (status == COMPLETE) l.onCompleted(this);
                else l.onReceive(this);
            }
            AppRun.settle();
        }

        @Override public File getSaveFile() { return new File("/tmp/wecare.apk"); }
        @Override public void download() { status = DOWNLOADING; }
        @Override public void delete(boolean b) { }
        @Override public void stop() { status = PAUSED; }
        @Override public int getStatus() { return status; }
        @Override public long getCostTime() { return 0; }
    }

    // ---- helpers ----

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static UserAccount account() {
        // The live account of the application singleton; setters on it change what the screens
        // show, as the profile test does with gender.
        return WecareApplication.getInstance().getCurrentUserAccount();
    }

    /**
     * Casts to TextView, so an id of another view type throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The current user's profile as the server now holds it. */
    static JSONObject profile() {
        // A one-element array lets the lambda store the reply; the callback runs during settle, so
        // json[0] is read after it.
        final String[] json = new String[1];
        HttpRequest.getUserInfoByToken(WecareApplication.getInstance().getCurrentUserToken(), 0,
                (code, result, e) -> json[0] = result);
        AppRun.settle();
        return JSONObject.parseObject(json[0]);
    }

    /** Settles until the condition holds (Glide loads pictures on its own threads). */
    static void waitFor(BooleanSupplier condition) {
        // Up to 50 settles, stopping early once the condition holds; the final assert fails if it
        // never does.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            AppRun.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static int width(Drawable d) {
        // Anything but a BitmapDrawable gives -1, so a width check keeps waiting.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
    }

    /** A gallery's content Uri that opens the file. */
    static Uri gallery(File file) {
        // The file name becomes the last path segment, so each picture gets its own Uri.
        Uri uri = Uri.parse("content://gallery/images/" + file.getName());
        // The supplier opens a new stream on every call, so the file can be read more than once.
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so the IOException is wrapped.
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /** Answers the picker of the SelectPictureActivity that parent started with uri, and hands its result back. */
    static void pickFromGallery(Activity parent, Uri uri) {
        SelectPictureActivity select = AppRun.next(parent);
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();   // newest first
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(select).getNextStartedActivity();            // the same start, among the plain ones
        shadowOf(parent).getNextStartedActivityForResult();   // SelectPictureActivity's own
        // Delivers RESULT_OK with uri as data, as a gallery would; popping the three records above
        // keeps later start checks from seeing them.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppRun.returnResult(parent, select);
    }

    /** A real PNG file, as a gallery would hand one. */
    static File picture(String name, int w, int h) throws IOException {
        File file = new File(app().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
