/*
 * Lazily built screen that lists products in a RecyclerView with a gray divider, using the
 * fragment_dynamic layout. lazyInitView sets up the layout manager, divider, adapter, footer views
 * and click handlers, and setList appends products to that adapter.
 */
package com.elranex.wecare.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.WeProductAdapter;
import com.elranex.wecare.fragment.base.LazyFragment;
import com.elranex.wecare.model.Product;
import com.elranex.wecare.view.NormalDecoration;

import java.util.List;

public class ProductsListFragment2 extends LazyFragment {
    public static ProductsListFragment2 getInstance(){
        return new ProductsListFragment2();
    }
    RecyclerView recyclerView;
    private WeProductAdapter adapter;

    @Override
    public void lazyInitView(View view, Bundle savedInstanceState) {
        // mActivity supplies the context for the layout manager, the divider color and the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mActivity, R.color.gray_3), 1));
        adapter = new WeProductAdapter(mActivity);
        recyclerView.setAdapter(adapter);
        adapter.setNoMore(R.layout.view_no_more);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Toast.makeText(mActivity,"---position---"+position,Toast.LENGTH_SHORT).show();
            }
        });
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // Showing the more footer only logs; nothing is loaded here.
                Log.d(TAG,"----onMoreShow");
            }

            @Override
            public void onMoreClick() {

            }
        });

    }

    /**
     * Appends to the rows already shown, so calling it twice with the same list shows each product
     * twice; the adapter exists only after lazyInitView.
     */
    public void setList(List<Product> list) {
        adapter.addAll(list);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initData() {

    }
}
