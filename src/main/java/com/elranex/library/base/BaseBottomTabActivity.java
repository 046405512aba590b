/*
 * Switches between Fragments from a row of tab views. initView turns the id arrays into view
 * arrays and sizes the fragments array to the number of click ids. initEvent makes each click view
 * call selectFragment, and initData selects tab 0. Because initEvent and initData read the arrays
 * that initView fills, initView must run first.
 */
package com.elranex.library.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * 底部 tab 切换 Fragment 的 Activity。
 * 点击 getTabClickIds 中的第 position 个 View：标记选中 getTabSelectIds 中该列的图标和文字（setSelected），
 * 调用 selectTab(position)（此时 currentPosition 还是之前的），
 * 在 getFragmentContainerResId 中显示 getFragment(position)（每个只创建一次，之后只显示/隐藏），最后设置 currentPosition。
 * initData 时显示第 0 个。
 */
public abstract class BaseBottomTabActivity extends BaseActivity {

    /**
     * 当前选中的 tab
     */
    protected int currentPosition = 0;

    /**
     * One entry per tab. An entry stays null when its id is not in the layout, and initEvent skips
     * it.
     */
    private View[] vTabClickViews;
    /**
     * Each row holds one kind of marker (such as icons or texts), indexed by tab position.
     */
    private View[][] vTabSelectViews;
    /**
     * Each slot holds the fragment already added to the container, or null until that tab is first
     * shown.
     */
    private Fragment[] fragments;

    /**
     * @return 显示 Fragment 的容器 id
     */
    public abstract int getFragmentContainerResId();

    /**
     * @return 每个 tab 的点击区域 id，顺序即 position
     */
    protected abstract int[] getTabClickIds();

    /**
     * @return 选中时要标记的 View 的 id，每行一组（如图标、文字），每列对应一个 tab
     */
    protected abstract int[][] getTabSelectIds();

    /**
     * 选中第 position 个 tab 时调用，在切换 Fragment 之前
     */
    protected abstract void selectTab(int position);

    /**
     * @return 第 position 个 tab 的 Fragment，只会调用一次
     */
    protected abstract Fragment getFragment(int position);

    @Override
    public void initView() {
        int[] clickIds = getTabClickIds();
        // A null id array gives zero tabs, which also makes initData select nothing.
        vTabClickViews = new View[clickIds == null ? 0 : clickIds.length];
        for (int i = 0; i < vTabClickViews.length; i++) {
            vTabClickViews[i] = findView(clickIds[i]);
        }

        int[][] selectIds = getTabSelectIds();
        vTabSelectViews = new View[selectIds == null ? 0 : selectIds.length][];
        for (int i = 0; i < vTabSelectViews.length; i++) {
            // A row shorter than the tab count leaves the later tabs without a marker in that row.
            vTabSelectViews[i] = new View[selectIds[i] == null ? 0 : selectIds[i].length];
            for (int j = 0; j < vTabSelectViews[i].length; j++) {
                vTabSelectViews[i][j] = findView(selectIds[i][j]);
            }
        }

        // The tab count follows getTabClickIds, not getTabSelectIds.
        fragments = new Fragment[vTabClickViews.length];
    }

    @Override
    public void initData() {
        if (fragments != null && fragments.length > 0) {
            selectFragment(0);
        }
    }

    @Override
    public void initEvent() {
        for (int i = 0; i < vTabClickViews.length; i++) {
            final int position = i;
            if (vTabClickViews[i] != null) {
                vTabClickViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFragment(position);
                    }
                });
            }
        }
    }

    /**
     * 选中并显示第 position 个 tab
     */
    public void selectFragment(int position) {
        // Out-of-range positions are ignored; with 3 tabs, -1 or 3 returns without changing
        // anything.
        if (fragments == null || position < 0 || position >= fragments.length) {
            return;
        }
        for (View[] views : vTabSelectViews) {
            for (int i = 0; i < views.length; i++) {
                if (views[i] != null) {
                    // For example, selecting 1 in a row [icon0, icon1, icon2] selects icon1 and
                    // deselects the other two.
                    views[i].setSelected(i == position);
                }
            }
        }

        selectTab(position);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // Every other fragment that has been added is hidden in the same transaction as the
            // show, so only one is visible after the commit.
            if (i != position && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[position] == null) {
            fragments[position] = getFragment(position);
            // If getFragment returns null, the slot stays empty and getFragment is asked again on
            // the next selection.
            if (fragments[position] != null) {
                transaction.add(getFragmentContainerResId(), fragments[position]);
            }
        }
        if (fragments[position] != null) {
            transaction.show(fragments[position]);
        }
        // Allowing state loss keeps a tab click made after state was saved from throwing, at the
        // cost that the switch may not be restored.
        transaction.commitAllowingStateLoss();

        // Updated only after selectTab, so selectTab can still read the previous tab.
        currentPosition = position;
    }
}
