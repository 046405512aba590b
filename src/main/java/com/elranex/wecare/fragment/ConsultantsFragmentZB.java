/*
 * Fragment that shows a paged list of consultants in a ListView on top of BaseHttpListFragment,
 * with local caching of the items. The range, all or recommended, comes from the argument bundle
 * written by createInstance and drives both the HTTP request and the cache group, so each range
 * keeps its own cache. Its overrides supply the page request, JSON parsing into Consultant
 * objects, the adapter and each item's cache id.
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
import com.elranex.wecare.R;
import com.elranex.wecare.activity.ConsultantActivity;
import com.elranex.wecare.adapter.ConsultantAdapterZB;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.util.HttpRequest;

import java.util.List;

public class ConsultantsFragmentZB extends BaseHttpListFragment<Consultant, ListView, ConsultantAdapterZB> implements CacheCallBack<Consultant> {
    private static final String TAG = "ConsultantListFragment";

    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    /**
     * Stays RANGE_ALL when the fragment was created without arguments.
     */
    private int mRange = RANGE_ALL;

    public static ConsultantsFragmentZB createInstance(int range) {
        ConsultantsFragmentZB fragment = new ConsultantsFragmentZB();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_RANGE, range);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.consultant_list_fragment);

        argument = getArguments();
        if (argument != null) {
            // A bundle without this key also keeps the current value.
            mRange = argument.getInt(ARGUMENT_RANGE, mRange);
        }
        // Registers this fragment as the cache callback before the view and data are set up.
        initCache(this);//实现cacheCallBack
        initView(); // 必须，且必须在 initData 前调用
        initData();
        initEvent();

        return view;
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    // ListView 的 item 点击（进入查看专家页面）
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose id is 0 or negative open nothing.
        if (id > 0) {
            toActivity(ConsultantActivity.createIntent(context, id));
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<Consultant> list) {
        // The callback creates a ConsultantAdapterZB when one is needed and refreshes the adapter
        // with this list.
        setList(new AdapterCallBack<ConsultantAdapterZB>() {
            @Override
            public ConsultantAdapterZB createAdapter() {
                return new ConsultantAdapterZB(context);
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
    public void getListAsync(int page) {
        // The range and the page go to the request, the page a second time negated, for example
        // page 2 sends 2 and -2, with this fragment receiving the response.
        HttpRequest.getConsultantList(mRange, page, -page, this);
    }

    @Override
    public List<Consultant> parseArray(String json) {
        return JSON.parseArray(json, Consultant.class);
    }

    @Override
    public Class<Consultant> getCacheClass() {
        return Consultant.class;
    }

    @Override
    public String getCacheGroup() {
        // Gives each range its own cache group, for example "mRange=1" for the recommended list.
        return "mRange=" + mRange;
    }

    @Override
    public String getCacheId(Consultant item) {
        // A null item has no cache id; otherwise the numeric id becomes its decimal text, such as
        // 42 becoming "42".
        return item == null ? null : item.getId() + "";
    }

}
