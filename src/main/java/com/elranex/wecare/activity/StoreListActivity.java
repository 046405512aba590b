/*
 * Lists the stores for the range given in the launching intent, fetched with
 * HttpRequest.getStoreList and shown through a StoreAdapter. The activity is also its own
 * CacheCallBack and passes itself to initCache before its views are set up. The cache methods
 * below group stores by range, key each one by its id and return a count of 10. Tapping a row with
 * a positive id opens StoreActivity for that store.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.StoreAdapter;
import com.elranex.wecare.model.Store;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.List;

public class StoreListActivity extends BaseHttpListActivity<Store, ListView, StoreAdapter> implements OnBottomDragListener, CacheCallBack<Store> {

    private static final String TAG = "StoreListActivity";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, StoreListActivity.class).putExtra(INTENT_RANGE, range);
    }

    private int mRange = RANGE_ALL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_list_activity, this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // Passes this activity as the CacheCallBack before initView and initData run; the methods
        // below supply the cache class, group, id and count.
        initCache(this);

        initView();
        initData();
        initEvent();

        // Initial request. getListAsync sends it again with the same arguments, whatever page is
        // asked for.
        HttpRequest.getStoreList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    /**
     * The adapter callback refreshes the StoreAdapter with whichever list the base class delivers.
     */
    @Override
    public void setList(final List<Store> list) {
        setList(new AdapterCallBack<StoreAdapter>() {

            @Override
            public StoreAdapter createAdapter() {
                return new StoreAdapter(context);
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
        HttpRequest.getStoreList(mRange, 0, 0, this);
    }

    @Override
    public List<Store> parseArray(String json) {
        return JSON.parseArray(json, Store.class);
    }

    @Override
    public Class<Store> getCacheClass() {
        return Store.class;
    }
    @Override
    public String getCacheGroup() {
        // Stores are cached in a separate group for each range; for example, RANGE_RECOMMEND gives
        // the group "range=1".
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Store item) {
        // A null item has no cache id. Any other item is keyed by its id as a string.
        return item == null ? null : item.getId() + "";
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right bottom drag closes the list.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("StoreListActivity onItemClick id " + id);
        // Row ids of 0 or below are logged but open nothing.
        if (id > 0) {
            toActivity(StoreActivity.createIntent(context, id));
        }
    }
}
