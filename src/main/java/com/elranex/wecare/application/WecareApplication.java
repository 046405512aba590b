/*
 * Holds process-wide session state for the app in static fields: a token-based Authentication with
 * its UserAccount, the current assessment and its input data, and a separate User that is cached
 * from DataManager. onCreate stores the instance, configures Bugly upgrade checks, starts the
 * Baidu map SDK in BD09LL coordinates and, when a token was saved in preferences, rebuilds the
 * Authentication and requests the account asynchronously. The answer arrives in onHttpResponse,
 * which attaches the account, so isLoggedIn stays false until that request completes. The methods
 * ending in "2" work on the DataManager-backed User and share no state with the token-based ones.
 */
package com.elranex.wecare.application;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.elranex.library.base.BaseApplication;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.library.util.StringUtil;
import com.elranex.wecare.activity.UpgradeActivity;
import com.elranex.wecare.activity.WecareAboutActivity;
import com.elranex.wecare.activity.WecareMainTabActivity;
import com.elranex.wecare.manager.DataManager;
import com.elranex.wecare.model.Assessment;
import com.elranex.wecare.model.Authentication;
import com.elranex.wecare.model.User;
import com.elranex.wecare.model.UserAccount;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.elranex.wecare.util.PreferencesUtil;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WecareApplication extends BaseApplication implements OnHttpResponseListener {

    //打包渠道
    public static final String APP_CHANNEL = "oppo";
    //bugly项目的ID
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";
    //是否已登录过（是否是第一次登陆）
    public static final String KEY_NOT_FIRST_LAUNCH = "key_not_first_launch";
    //当前用户
    public static final String KEY_AUTHENTICATION = "key_authentication";
    // 微信APP_ID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


    private static final String TAG = "DemoApplication";
    /**
     * Assessment shared across screens; it can only be replaced with a non-null value, never
     * cleared.
     */
    private static Assessment mAssessment;
    private static JSONObject mAssessmentUserData;
    /**
     * Set in onCreate; getInstance returns null before that point.
     */
    private static WecareApplication context;
    /**
     * Null means no token is known; non-null with a null user means the token is known but the
     * account has not been fetched or attached yet.
     */
    private static Authentication mAuthentication;

    /**
     * Cache for the "2" methods, filled lazily from DataManager by getCurrentUser2.
     */
    private static User currentUser;


    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api = null;

    public static WecareApplication getInstance() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before the preference read below, which passes this static field as its
        // Context.
        context = this;
        // 初始化bugly升级配置
        buglyConfig();

        //百度地图初始化，设置坐标系
        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // Only rebuilds from storage when no Authentication is already held in memory.
        if (mAuthentication == null) {// 本地保存了token时恢复鉴权信息，并异步请求用户信息
            // A missing key yields the empty default, and TextUtils.isEmpty also treats null as
            // empty, so in both cases no request is sent.
            String jwt = (String) PreferencesUtil.get(context, KEY_AUTHENTICATION, "");
            if (!TextUtils.isEmpty(jwt)) {
                mAuthentication = new Authentication();
                mAuthentication.setJwt(jwt);
                // 用户信息在 onHttpResponse 中写入
                HttpRequest.getUserInfoByToken(jwt, 0, this);
            }
        }
    }

    /**
     * 更新本地token
     * @param authentication
     */
    public void saveCurrentUser(Authentication authentication) {
        // A null argument leaves the current session and the stored token unchanged.
        if (authentication == null) {
            Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
            return;
        }
        mAuthentication = authentication;
        // Only the JWT is persisted; the UserAccount stays in memory, which is why onCreate
        // fetches it again after a restart.
        PreferencesUtil.put(context, KEY_AUTHENTICATION, mAuthentication.getJwt());
    }

    /**
     * 保存当前账号信息
     * @param userAccount
     */
    public void saveCurrentUserAccount(UserAccount userAccount) {
        // With no Authentication held, the account is discarded without notice, so saveCurrentUser
        // has to run first.
        if(mAuthentication != null) mAuthentication.setUser(userAccount);
    }

    /**
     * Clears the token-based session and its stored token; the cached User of the "2" methods is
     * left as it is.
     */
    public void removeCurrentUser() {
        mAuthentication = null;
        PreferencesUtil.remove(context, KEY_AUTHENTICATION);
    }

    /**
     * 获得当前token
     * @return
     */
    public String getCurrentUserToken() {
        return mAuthentication != null ? mAuthentication.getJwt() : null;
    }

    /**
     * 获得当前用户信息
     * @return
     */
    public UserAccount getCurrentUserAccount() {
        return mAuthentication != null ? mAuthentication.getUser() : null;
    }


    public boolean isLoggedIn() {
        // Needs both the token and the account, so right after a restart with a saved token this
        // is false until onHttpResponse attaches the user.
        return mAuthentication != null && mAuthentication.getUser() != null;
    }

    public boolean isFirstLaunch() {
        // The stored flag means "not first launch", hence the negation: a missing key gives the
        // default false, so this returns true until setLaunched runs.
        return !(boolean) PreferencesUtil.get(context, KEY_NOT_FIRST_LAUNCH, false);
    }

    public void setLaunched() {
        PreferencesUtil.put(context, KEY_NOT_FIRST_LAUNCH, true);
    }




    public void setAssessment(Assessment assessment) {
        if (assessment == null) {
            Log.e(TAG, "saveAssessment  assessment == null >> return;");
            return;
        }
        mAssessment = assessment;
    }

    public Assessment getAssessment() {
        return mAssessment;
    }


    /**
     * 添加评估的时候，用到的一些信息
     * @param assessmentUserData
     */
    public void setAssessmentUserData(JSONObject assessmentUserData) {
        if (assessmentUserData == null) {
            Log.e(TAG, "mAssessmentUserData  assessment == null >> return;");
            return;
        }
        mAssessmentUserData = assessmentUserData;
    }
    public JSONObject getAssessmentUserData() {
        // Creates and keeps an empty object on first access, so callers never receive null and
        // whatever they write into it persists.
        if (mAssessmentUserData == null ) mAssessmentUserData = new JSONObject();
        return mAssessmentUserData;
    }



    /**
     * 获得微信API
     * @return
     */
    public IWXAPI getWxApi() {
        // The first call creates the API object and registers WX_APP_ID with it; every later call
        // returns that same object.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
            api.registerApp(WX_APP_ID);
        }
        return api;
    }



    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception error) {
        LogUtil.d("onHttpResponse  resultJson = " + resultJson);
        // A null result leaves the account unset; the error argument and requestCode are not
        // inspected.
        if (resultJson == null) {
            return;
        }
        // Wraps the single object returned by the server in brackets so parseArray reads it as a
        // one-element list.
        String otherInfoJson = "[" + resultJson + "]";
        List<UserAccount> userAccountList =
                JSON.parseArray(otherInfoJson, UserAccount.class);
        // Only the first element is used, and only when parsing produced a non-null one.
        if (userAccountList != null && !userAccountList.isEmpty() && userAccountList.get(0) != null) {
            saveCurrentUserAccount(userAccountList.get(0));// 得到user
        }
    }


    /**
     * All Beta fields and listeners are assigned here before Bugly.init at the end, so they are in
     * place when Bugly starts.
     */
    private void buglyConfig() {
        Beta.autoInit = true;
        Beta.autoCheckUpgrade = true;
        /* 初始化延迟时间 */
        Beta.initDelay = 1 * 1000;
        Beta.showInterruptedStrategy = true;
        /* 只允许在以下activity上显示更新弹窗 */
        Beta.canShowUpgradeActs.add(WecareAboutActivity.class);
        Beta.canShowUpgradeActs.add(WecareMainTabActivity.class);
        /* 隐藏通知栏显示的apk信息 */
        Beta.canShowApkInfo = false;

        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(APP_CHANNEL);//渠道

        Beta.upgradeListener = new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, UpgradeInfo strategy, boolean isManual, boolean isSilence) {
                // This parameter shadows the local BuglyStrategy; non-null UpgradeInfo means a
                // newer version exists, and null shows the up-to-date toast instead.
                if (strategy != null) {
                    // 有新版本时打开自定义升级页面
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            UpgradeActivity.class);
                    // Required because the launch comes from the application context rather than
                    // from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(WecareApplication.this, "已是最新版.", Toast.LENGTH_LONG).show();
                }
            }
        };

        /**
         * 监听升级状态的回调
         */
        Beta.upgradeStateListener = new UpgradeStateListener() {

            @Override
            public void onUpgradeFailed(boolean b) {
                Toast.makeText(getApplicationContext(), "检查新版本失败", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onUpgradeSuccess(boolean b) {
                Toast.makeText(getApplicationContext(), "有新版本可以更新", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onUpgrading(boolean b) {
                Toast.makeText(getApplicationContext(), "正在检查新版本…", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onDownloadCompleted(boolean b) {
                Toast.makeText(getApplicationContext(), "下载成功请安装更新", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onUpgradeNoVersion(boolean b) {
                Toast.makeText(getApplicationContext(), "已是最新版", Toast.LENGTH_SHORT).show();

            }

        };
        // Called last, with the strategy carrying the channel, after the Beta settings above.
        Bugly.init(this, APP_ID, false, strategy);
    }

    /**
     * Re-reads through getCurrentUser2 on each call and returns 0 when there is no user.
     */
    public long getCurrentUserId2() {
        currentUser = getCurrentUser2();
        Log.d(TAG, "getCurrentUserId2  currentUserId = " + (currentUser == null ? "null" : currentUser.getId()));
        return currentUser == null ? 0 : currentUser.getId();
    }

    public String getCurrentUserPhone2() {
        currentUser = getCurrentUser2();
        return currentUser == null ? null : currentUser.getPhone();
    }

    /**
     * Once cached, DataManager is not read again, so changes made to its current user from
     * elsewhere are not seen here.
     */
    public User getCurrentUser2() {
        if (currentUser == null) {
            currentUser = DataManager.getInstance().getCurrentUser();
        }
        return currentUser;
    }

    public void saveCurrentUser2(User user) {
        if (user == null) {
            Log.e(TAG, "saveCurrentUser  currentUser == null >> return;");
            return;
        }

        // Rejects a user that has neither a positive id nor a name passing
        // StringUtil.isNotEmpty(name, true); for example id 5 is accepted whatever its name, while
        // id 0 is accepted only when that name check passes.
        if (user.getId() <= 0 && StringUtil.isNotEmpty(user.getName(), true) == false) {
            Log.e(TAG, "saveCurrentUser  user.getId() <= 0 && StringUtil.isNotEmpty(user.getName(), true) == false >> return;");
            return;
        }

        currentUser = user;
        DataManager.getInstance().saveCurrentUser(currentUser);
    }


    public void logout2() {
        // Clears the cache and passes null to DataManager as the saved current user.
        currentUser = null;
        DataManager.getInstance().saveCurrentUser(currentUser);
    }


    /**
     * Asks DataManager directly and does not use the cached currentUser.
     */
    public boolean isCurrentUser2(long userId) {
        return DataManager.getInstance().isCurrentUser(userId);
    }

    /**
     * A user saved with id 0 and a valid name is stored but still counts as logged out here.
     */
    public boolean isLoggedIn2() {
        return getCurrentUserId2() > 0;
    }

}
