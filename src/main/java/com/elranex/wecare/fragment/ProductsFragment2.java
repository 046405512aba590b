/*
 * Shows products in a ListView, with loading left to BaseHttpListFragment and caching configured
 * through this class's CacheCallBack methods. The range given to createInstance is stored in the
 * fragment arguments, read back in onCreateView, and used for both requests and the cache group.
 * onCreateView does not send a request itself; it starts the first load by calling autoRefresh on
 * srlBaseHttpList. Each page request passes the range, the page and the negated page as request
 * code. parseArray maps reply JSON to Product objects, setList hands them to a ProductAdapter, and
 * tapping a row with a positive id opens ProductActivity for it.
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
import com.elranex.wecare.activity.ProductActivity;
import com.elranex.wecare.adapter.ProductAdapter;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.util.HttpRequest;

import java.util.List;

/**
 * 带缓存的ListFragment<br/>
 */
public class ProductsFragment2 extends BaseHttpListFragment<Product, ListView, ProductAdapter> implements CacheCallBack<Product> {
    private static final String TAG = "ProductListFragment";

    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Stays RANGE_ALL when no arguments were set or the key is missing.
     */
    private int mRange = RANGE_ALL;


    /**创建实例
     * @param range
     * @return
     */
    public static ProductsFragment2 createInstance(int range) {
        // The range is kept in the arguments bundle so Android can restore it when it recreates
        // the fragment.
        ProductsFragment2 fragment = new ProductsFragment2();
        Bundle argument = new Bundle();
        argument.putInt(ARGUMENT_RANGE, range);
        fragment.setArguments(argument);
        return fragment;
    }


    //生命周期/初始化<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is set before the arguments are read and before initView runs, so views can
        // be looked up in it.
        setContentView(R.layout.product_list_fragment);
        argument = getArguments();
        if (argument != null) {
            mRange = argument.getInt(ARGUMENT_RANGE, mRange);
        }

        // This fragment supplies its own cache settings through getCacheClass, getCacheGroup,
        // getCacheId and getCacheCount.
        initCache(this);
        initView();
        initData();
        initEvent();

        // Called last, after the cache, views and events are set up.
        srlBaseHttpList.autoRefresh();
        return view;
    }


    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(List<Product> list) {
        // Builds a ProductAdapter on first use, then refreshes the base class's adapter with the
        // new list.
        setList(new AdapterCallBack<ProductAdapter>() {

            @Override
            public ProductAdapter createAdapter() {
                return new ProductAdapter(context);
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
        // Page 2, for example, is sent with request code -2.
        HttpRequest.getProductList(mRange, page, -page, this);
    }

    @Override
    public List<Product> parseArray(String json) {
        return JSON.parseArray(json, Product.class);
    }

    @Override
    public Class<Product> getCacheClass() {
        return Product.class;
    }

    @Override
    public String getCacheGroup() {
        // Each range caches separately, e.g. "mRange=0" for RANGE_ALL.
        return "mRange=" + mRange;
    }

    @Override
    public String getCacheId(Product item) {
        // The product id becomes the cache key as a string, and a null item gives a null key.
        return item == null ? null : "" + item.getId();
    }

    @Override
    public int getCacheCount() {
        // Fixed count of 10, passed to the base class's cache handling.
        return 10;
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }



    //事件处理<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a positive row id opens ProductActivity, and that id is passed as is. Ids of 0 or
        // below do nothing.
        if (id > 0) {
            //跳到详情界面
            toActivity(ProductActivity.createIntent(context, id));
        }
    }

}
