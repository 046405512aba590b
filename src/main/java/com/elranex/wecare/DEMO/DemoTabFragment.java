/*
 * Shows two tabs and a text line built as city, a dot and the tab name. currentTab is the shared
 * state: selectTab and the tab listener both write it, and initData applies it each time the view
 * is created. onCreateView adds the tabs in initView before initData selects one, and registers
 * the listener last, so that first selection does not go through the listener.
 */
package com.elranex.wecare.DEMO;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.library.base.BaseFragment;
import com.elranex.wecare.R;

/**
 * Demo tabs of one city: "人" (selectMan) and "地点" (selectPlace); selectNext moves to the next
 * tab, after the last back to the first. A tab picked while the view does not exist is shown
 * once it does.
 */
public class DemoTabFragment extends BaseFragment {

    public static final String ARGUMENT_CITY = "ARGUMENT_CITY";

    private static final int TAB_MAN = 0;
    private static final int TAB_PLACE = 1;
    /**
     * Array indexes match the tab positions, because initView adds the tabs in this order, so
     * TAB_MAN and TAB_PLACE index both.
     */
    private static final int[] TAB_NAMES = {R.string.demo_tab_man, R.string.demo_tab_place};

    public static DemoTabFragment createInstance(String city) {
        DemoTabFragment fragment = new DemoTabFragment();
        Bundle argument = new Bundle();
        argument.putString(ARGUMENT_CITY, city);
        fragment.setArguments(argument);
        return fragment;
    }

    private String city;
    private int currentTab = TAB_MAN;

    private TabLayout tlDemoTab;
    private TextView tvDemoTabContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setContentView(R.layout.demo_tab_fragment);
        // The city argument is read again each time the view is created.
        city = getArguments() == null ? null : getArguments().getString(ARGUMENT_CITY);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        tlDemoTab = findView(R.id.tl_demo_tab);
        tvDemoTabContent = findView(R.id.tv_demo_tab_content);
        for (int name : TAB_NAMES) {
            tlDemoTab.addTab(tlDemoTab.newTab().setText(name));
        }
    }

    @Override
    public void initData() {
        selectTab(currentTab);
    }

    @Override
    public void initEvent() {
        tlDemoTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps currentTab in step with user taps, so selectNext carries on from the tab
                // the user picked.
                currentTab = tab.getPosition();
                tvDemoTabContent.setText(city + " · " + getString(TAB_NAMES[currentTab]));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public void selectMan() {
        selectTab(TAB_MAN);
    }

    public void selectPlace() {
        selectTab(TAB_PLACE);
    }

    public void selectNext() {
        // Wraps around with the modulo. From TAB_PLACE (1), (1 + 1) % 2 = 0, which is TAB_MAN.
        selectTab((currentTab + 1) % TAB_NAMES.length);
    }

    private void selectTab(int position) {
        currentTab = position;
        // Before onCreateView there are no tab views, so only currentTab is recorded, and initData
        // shows it later.
        if (tlDemoTab == null) {
            return;
        }
        // Once the listener is registered, select() also fires it, which sets the same text a
        // second time.
        tlDemoTab.getTabAt(position).select();
        tvDemoTabContent.setText(city + " · " + getString(TAB_NAMES[position]));
    }
}
