/*
 * Shows the logged-in user's name and rounded avatar, or a login prompt with the app logo, and
 * routes three rows to the profile, orders or about screens. onCreateView runs initView, initData
 * and initEvent in that order, since initData writes into the views initView found. onResume
 * repeats initData so the header follows the current login state, and onClick checks that state at
 * the moment of the tap.
 */
package com.elranex.wecare.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseFragment;
import com.elranex.library.util.CommonUtil;
import com.elranex.wecare.R;
import com.elranex.wecare.activity.LoginActivity;
import com.elranex.wecare.activity.OrderActivity;
import com.elranex.wecare.activity.UserInfoActivity;
import com.elranex.wecare.activity.WecareAboutActivity;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.UserAccount;

/**
 * The user's tab: who is logged in (name and avatar), or a login entry; it leads to the profile
 * (or login), the user's orders and the about page.
 */
public class UserTabFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivUserTabAvatar;
    private TextView tvUserTabName;

    public static UserTabFragment createInstance() {
        return new UserTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setContentView(R.layout.user_tab_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from login, or from the profile after a logout, shows the new state.
        initData();
    }

    @Override
    public void initView() {
        ivUserTabAvatar = findView(R.id.iv_user_tab_avatar);
        tvUserTabName = findView(R.id.tv_user_tab_name);
    }

    @Override
    public void initData() {
        // The account is read before the login check, but it is only dereferenced on the logged-in
        // path below.
        UserAccount userAccount = WecareApplication.getInstance().getCurrentUserAccount();
        if (!WecareApplication.getInstance().isLoggedIn()) {
            tvUserTabName.setText(R.string.user_tab_login);
            ivUserTabAvatar.setImageResource(R.drawable.app_logo_small);
            return;
        }
        tvUserTabName.setText(userAccount.getName());
        // Without an avatar the image view keeps what it showed, e.g. the app logo set by an
        // earlier logged-out pass.
        if (userAccount.getAvatar() != null) {
            // Glide.with(this) ties the load to this fragment's lifecycle; the bitmap arrives
            // asynchronously, so the previous image stays until the rounded one replaces it.
            Glide.with(this).asBitmap().load(userAccount.getAvatar().getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivUserTabAvatar.setImageBitmap(CommonUtil.toRoundCorner(resource, 180));
                }
            });
        }
    }

    @Override
    public void initEvent() {
        findView(R.id.ll_user_tab_user).setOnClickListener(this);
        findView(R.id.ll_user_tab_orders).setOnClickListener(this);
        findView(R.id.ll_user_tab_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The profile and the orders belong to a logged-in user; without one, both lead to login.
        boolean loggedIn = WecareApplication.getInstance().isLoggedIn();
        switch (v.getId()) {
            case R.id.ll_user_tab_user:
                toActivity(loggedIn ? UserInfoActivity.createIntent(context) : LoginActivity.createIntent(context));
                break;
            case R.id.ll_user_tab_orders:
                // Orders open with OrderActivity.RANGE_ALL and 0, the same as any other start of
                // the order list from this tab.
                toActivity(loggedIn ? OrderActivity.createIntent(context, OrderActivity.RANGE_ALL, 0)
                        : LoginActivity.createIntent(context));
                break;
            case R.id.ll_user_tab_about:
                toActivity(WecareAboutActivity.createIntent(context));
                break;
            default:
                break;
        }
    }
}
