/*
 * Hosts five bottom tabs, home, consultants, guardian messages, products and user, on top of
 * BaseBottomTabActivity. The activity supplies the base class with the fragment container id, the
 * tab click ids, the highlight ids and a fragment for each position. It also forwards bottom drags
 * on tab 2 to a DemoTabFragment created in initView. Back is handled as press twice within two
 * seconds to exit. A location permission result is answered with a toast.
 */
package com.elranex.wecare.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elranex.library.base.BaseBottomTabActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.wecare.DEMO.DemoTabFragment;
import com.elranex.wecare.R;
import com.elranex.wecare.fragment.ConsultantsTabFragment;
import com.elranex.wecare.fragment.GuardianMessagesTabFragment;
import com.elranex.wecare.fragment.HomeTabFragment;
import com.elranex.wecare.fragment.ProductsTabFragment;
import com.elranex.wecare.fragment.UserTabFragment;

public class WecareMainTabActivity extends BaseBottomTabActivity implements OnBottomDragListener {

    /**
     * Only permission results carrying this request code are handled in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_CODE = 1001;

    /**获取启动这个Activity的Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, WecareMainTabActivity.class);
    }


    private DemoTabFragment demoTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wecare_main_tab_activity, this);

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();

        exitAnim = R.anim.bottom_push_out;

        // Created after super.initView(). It is used only by onDragBottom.
        demoTabFragment = DemoTabFragment.createInstance("杭州");
    }


    @Override
    public int getFragmentContainerResId() {
        return R.id.flMainTabFragmentContainer;
    }
    @Override
    protected int[] getTabClickIds() {
        // Five ids in tab order, matching the columns of getTabSelectIds and getFragment positions
        // 0 to 4. A new tab needs an entry in all three.
        return new int[] {
                R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3, R.id.llBottomTabTab4
        };
    }
    @Override
    protected int[][] getTabSelectIds() {
        // Row 0 lists icon ids and row 1 lists text ids, with one column per tab.
        return new int[][] {//颜色和文字同时用时，ivs和tvs[][]有两个值
                {R.id.ivBottomTabTab0, R.id.ivBottomTabTab1, R.id.ivBottomTabTab2, R.id.ivBottomTabTab3, R.id.ivBottomTabTab4},//图标高亮
                {R.id.tvBottomTabTab0, R.id.tvBottomTabTab1, R.id.tvBottomTabTab2, R.id.tvBottomTabTab3, R.id.tvBottomTabTab4},//文字变色
        };
    }
    /**
     * Left empty, so selecting a tab adds no behaviour here beyond the base class.
     */
    @Override
    protected void selectTab(int position) {

    }

    @Override
    protected Fragment getFragment(int position) {
        switch (position) {
            case 0:
                return HomeTabFragment.createInstance();
            case 1:
                return ConsultantsTabFragment.createInstance();
            case 2:
                return GuardianMessagesTabFragment.createInstance();
            case 3:
                return ProductsTabFragment.createInstance();
            case 4:
                return UserTabFragment.createInstance();
            // Positions outside 0 to 4 yield no fragment.
            default:
                return null;
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }


    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Drags only act while tab index 2 is current. They are routed to demoTabFragment:
        // right-to-left calls selectMan, left-to-right calls selectPlace.
        if (currentPosition == 2) {
            if (demoTabFragment != null) {
                if (rightToLeft) {
                    demoTabFragment.selectMan();
                } else {
                    demoTabFragment.selectPlace();
                }
            }
        }
    }


    /**
     * Time in milliseconds of the last back press that showed the exit toast. 0 means there has
     * been none yet.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // For example, a press at 10000 ms shows the toast and stores 10000. A second
                // press at 11500 ms, 1500 ms later, exits. A second press at 12500 ms shows the
                // toast again and restarts the window.
                if (secondTime - firstTime > 2000) {
                    showShortToast("再按一次退出");
                    firstTime = secondTime;
                } else {
                    // The task is moved to the background, and then System.exit(0) ends the whole
                    // process.
                    moveTaskToBack(false);
                    System.exit(0);
                }
                // Returning true consumes the back key so super.onKeyUp never sees it. Other keys
                // fall through to the base class.
                return true;

            default:
                break;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Both grantResults[0] and grantResults[1] are read, which assumes the request asked
            // for two permissions, fine and coarse location.
            case LOCATION_CODE: {
                // Both location results are checked. Which toast is shown depends on whether a
                // rationale can still be shown for both fine and coarse location.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    //  判断用户是否 点击了不再提醒。(检测该权限是否还可以申请)
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_FINE_LOCATION)
                            && ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Toast.makeText(context, "启动导航需要允许位置权限", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "请前往 “设置/应用程序” 打开位置权限", Toast.LENGTH_LONG).show();
                    }
                }
                // Other request codes are ignored, and a result where both permissions are granted
                // shows no message.
                break;
            }
        }
    }

}
