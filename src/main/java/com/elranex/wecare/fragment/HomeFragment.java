/*
 * Home screen that routes taps on its header image, settings rows and "more" entries to one click
 * handler. onCreateView inflates home_fragment and then runs initView, initData and initEvent in
 * order, so ivSettingHead is found before initEvent attaches a listener to it. onClick dispatches
 * on the view id. The four "more" entries open the store, video, news and university lists, each
 * with its own RANGE_ALL. Settings opens UserInfoActivity, about opens WecareAboutActivity, and
 * logout opens a confirmation dialog that reports its result to onDialogButtonClick.
 */
package com.elranex.wecare.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elranex.library.base.BaseFragment;
import com.elranex.library.ui.AlertDialog;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.WecareAboutActivity;
import com.elranex.wecare.activity.NewsListActivity;
import com.elranex.wecare.activity.UserInfoActivity;
import com.elranex.wecare.activity.StoreListActivity;
import com.elranex.wecare.activity.UniversitiesListActivity;
import com.elranex.wecare.activity.VideosListActivity;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AlertDialog.OnDialogButtonClickListener {

    private ImageView ivSettingHead;

    public static HomeFragment createInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout must be in place before initView, because findView looks up ids inside it.
        setContentView(R.layout.home_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        ivSettingHead = findView(R.id.ivSettingHead);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // All eight views share this fragment as their listener. onClick tells them apart by id,
        // and an id not in its switch reaches default and does nothing.
        ivSettingHead.setOnClickListener(this);
        findView(R.id.llSettingSetting).setOnClickListener(this);
        findView(R.id.llSettingAbout).setOnClickListener(this);
        findView(R.id.llSettingLogout).setOnClickListener(this);

        findView(R.id.more_service_center).setOnClickListener(this);
        findView(R.id.more_video).setOnClickListener(this);
        findView(R.id.more_news).setOnClickListener(this);
        findView(R.id.more_university).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSettingHead:{
                // Tapping the head image shows only a short toast.
                showShortToast("onClick  ivSettingHead");
                break;
            }

            case R.id.more_service_center:{
                // Each "more" entry passes its target activity's own RANGE_ALL constant to that
                // activity's createIntent.
                toActivity(StoreListActivity.createIntent(context, StoreListActivity.RANGE_ALL));
                break;
            }

            case R.id.more_video:{
                toActivity(VideosListActivity.createIntent(context, VideosListActivity.RANGE_ALL));
                break;
            }

            case R.id.more_news:{
                toActivity(NewsListActivity.createIntent(context, NewsListActivity.RANGE_ALL));
                break;
            }

            case R.id.more_university:{
                toActivity(UniversitiesListActivity.createIntent(context, UniversitiesListActivity.RANGE_ALL));
                break;
            }

            case R.id.llSettingSetting: {
                toActivity(UserInfoActivity.createIntent(context));
                break;
            }

            case R.id.llSettingAbout:{
                toActivity(WecareAboutActivity.createIntent(context));
                break;
            }

            case R.id.llSettingLogout:{
                // The dialog is given this fragment as its button listener, so the user's choice
                // comes back through onDialogButtonClick.
                AlertDialog dialog = new AlertDialog(context, "退出登录", "确定退出登录？", true, Gravity.NO_GRAVITY, this);
                dialog.show();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDialogButtonClick(int requestCode, boolean isPositive) {
    }

}
