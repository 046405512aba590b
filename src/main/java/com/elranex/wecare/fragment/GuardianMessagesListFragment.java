/*
 * Shows guardian messages in a ListView, with paging left to BaseHttpListFragment and caching
 * configured through this class's CacheCallBack methods. The range given to createInstance is kept
 * in the fragment arguments and read back in onCreateView. From there it shapes both every request
 * and the cache group name. onCreateView sends the first request itself, for page 0 with request
 * code 0. Later pages go through getListAsync, and parseArray turns reply JSON into
 * GuardianMessage objects that setList passes to a GuardianMessageAdapter.
 */
package com.elranex.wecare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListFragment;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.util.JSON;
import com.elranex.wecare.adapter.GuardianMessageAdapter;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.GuardianMessage;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.List;

/**
 * 带缓存的ListFragment<br/>
 * 网络请求由BaseHttpListFragment完成
 */
public class GuardianMessagesListFragment extends BaseHttpListFragment<GuardianMessage, ListView, GuardianMessageAdapter> implements CacheCallBack<GuardianMessage> {
    private static final String TAG = "GuardianMessageListFragment";

    /**
     * Bundle key that createInstance writes the range under and onCreateView reads it back from.
     */
    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Stays RANGE_ALL when the fragment has no arguments or the key is absent, because getInt
     * falls back to this current value.
     */
    private int mRange = RANGE_ALL;


    /**创建实例
     * @param range
     * @return
     */
    public static GuardianMessagesListFragment createInstance(int range) {
        // The range travels in the arguments bundle rather than a constructor parameter, so
        // Android can restore it when it recreates the fragment.
        GuardianMessagesListFragment fragment = new GuardianMessagesListFragment();
        Bundle argument = new Bundle();
        argument.putInt(ARGUMENT_RANGE, range);
        fragment.setArguments(argument);
        return fragment;
    }


    //生命周期/初始化<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        argument = getArguments();
        if (argument != null) {
            mRange = argument.getInt(ARGUMENT_RANGE, mRange);
        }

        // Registers this fragment as its own cache callback, so getCacheClass, getCacheGroup,
        // getCacheId and getCacheCount below decide what is cached. This runs before the view,
        // data and events are set up.
        initCache(this);
        initView();
        initData();
        initEvent();

        // Initial load: page 0 with request code 0, using the current user's token and the range
        // read above.
        HttpRequest.getGuardianMessagesListByToken(WecareApplication.getInstance().getCurrentUserToken(), mRange, 0, 0, this);
        return view;
    }


    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(List<GuardianMessage> list) {
        // The callback builds a GuardianMessageAdapter when none exists yet, and then refreshes
        // the base class's adapter with the new list.
        setList(new AdapterCallBack<GuardianMessageAdapter>() {

            @Override
            public GuardianMessageAdapter createAdapter() {
                return new GuardianMessageAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }



    @Override
    public void getListAsync(final int page) {
        // Passes the page negated as the request code, so page 3 is sent with code -3 and page 0
        // with code 0.
        HttpRequest.getGuardianMessagesListByToken(WecareApplication.getInstance().getCurrentUserToken(), mRange, page, -page, this);
    }

    @Override
    public List<GuardianMessage> parseArray(String json) {
        LogUtil.d("json=" + json);
        return JSON.parseArray(json, GuardianMessage.class);
    }

    @Override
    public Class<GuardianMessage> getCacheClass() {
        return GuardianMessage.class;
    }

    @Override
    public String getCacheGroup() {
        // Gives each range its own cache group, e.g. "mRange=1" for RANGE_RECOMMEND and "mRange=0"
        // for RANGE_ALL.
        return "mRange=" + mRange;
    }

    @Override
    public String getCacheId(GuardianMessage item) {
        // A message's numeric id becomes its cache key as a string. A null item yields a null key.
        return item == null ? null : "" + item.getId();
    }

    @Override
    public int getCacheCount() {
        // Fixed count of 10, handed to the base class's cache handling.
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }



    //事件处理<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}
