/*
 * Hosts four bottom tabs (home, messages, discover, settings) in a base tab activity that maps tab
 * positions to fragments. getFragment builds a new list or home fragment on each call, while
 * position 2 always returns the one DemoTabFragment created in initView. That shared fragment lets
 * a repeat tap on tab 2 and bottom drags on that tab drive it. A back press twice within two
 * seconds exits the app.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.elranex.library.base.BaseBottomTabActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.wecare.DEMO.DemoTabFragment;
import com.elranex.wecare.R;
import com.elranex.wecare.fragment.HomeFragment;
import com.elranex.wecare.fragment.UserListFragment;
import com.elranex.wecare.fragment.UserRecyclerFragment;

/**
 * 主页底部tab Activity
 */
public class MainTabActivity extends BaseBottomTabActivity implements
      OnBottomDragListener {
	/**
	 * Indexed by tab position in selectTab, so its order must match the tab ids below.
	 */
	private static final String[] TAB_NAMES = new String[] { "主页", "消息", "发现", "设置" };

	public static Intent createIntent(Context context) {
		return new Intent(context, MainTabActivity.class);
	}

	private DemoTabFragment demoTabFragment;
	private long firstTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity, this);
		initView();
		initData();
		initEvent();
	}

	@Override
	public void initView() {
		super.initView();
		// 自定义底部进出动画
		exitAnim = R.anim.bottom_push_out;

		demoTabFragment = DemoTabFragment.createInstance("杭州");
	}

	@Override
	public int getFragmentContainerResId() {
		return R.id.flMainTabFragmentContainer;
	}

	@Override
	protected int[] getTabClickIds() {
		return new int[] { R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab3 };
	}

	@Override
	protected int[][] getTabSelectIds() {
		// The first row lists icon ids and the second lists text ids, one column per tab in the
		// same order as getTabClickIds.
		return new int[][] {
		      new int[] { R.id.ivBottomTabTab0, R.id.ivBottomTabTab1, R.id.ivBottomTabTab2, R.id.ivBottomTabTab3 },
		      new int[] { R.id.tvBottomTabTab0, R.id.tvBottomTabTab1, R.id.tvBottomTabTab2, R.id.tvBottomTabTab3 } };
	}

	@Override
	protected Fragment getFragment(int position) {
		switch (position) {
			case 1:
				return UserRecyclerFragment.createInstance(1);
			case 2:
				return demoTabFragment;
			case 3:
				return HomeFragment.createInstance();
			case 0:
			default:
				return UserListFragment.createInstance(0);
		}
	}

	@Override
	protected void selectTab(int position) {
		// Re-selecting tab 2 while it is already current advances the demo fragment instead of
		// only setting the title.
		tvBaseTitle.setText(TAB_NAMES[position]);
		if (position == 2) {
			if (position == currentPosition && demoTabFragment != null) {
				demoTabFragment.selectNext();
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		// ⚠️： 一定不要在initData方法中定义一些与业务功能无关的代码。
	}

	@Override
	public void initEvent() {
		super.initEvent();
	}

	@Override
	public void onDragBottom(boolean rightToLeft) {
		// Drags act only while the demo tab (position 2) is showing: right-to-left selects man,
		// left-to-right selects place.
		if (currentPosition != 2) {
			return;
		}
		if (demoTabFragment != null) {
			if (rightToLeft) {
				// 从右往左滑
				demoTabFragment.selectMan();
			} else {
				// 从左往右滑
				demoTabFragment.selectPlace();
			}
		}
	}

	/**
	 * 两次按返回键退出应用
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// firstTime starts at 0, so the first press always shows the toast. For example, a
				// press at 10000 ms stores that time; a second press at 11500 ms is 1500 ms later,
				// not over 2000, so the app moves to the back and exits.
				long secondTime = System.currentTimeMillis();
				if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
					showShortToast("再按一次退出");
					firstTime = secondTime;// 更新firstTime
					return true;
				} else {// 两次按键小于2秒时，退出应用
					moveTaskToBack(false);
					System.exit(0);
				}
				break;
			}
			default:
				break;
		}
		return super.onKeyUp(keyCode, event);
	}

}
