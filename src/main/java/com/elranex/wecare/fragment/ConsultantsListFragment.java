/*
 * Shows consultants in a RecyclerView that gets a one-unit gray divider, a "no more" footer and a
 * load-more footer, using RecyclerArrayAdapter from EasyRecyclerView. lazyInitView builds and
 * attaches the adapter, and setList fills it. Clicking a row only shows a toast with its position,
 * and the load-more callbacks only log or do nothing. initData is empty, so rows appear only
 * through setList.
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
import com.elranex.wecare.adapter.ConsultantAdapter2;
import com.elranex.wecare.fragment.base.LazyFragment;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.view.NormalDecoration;

import java.util.List;

/**
 * List view that is built lazily; its rows are set through setList.
 */
public class ConsultantsListFragment extends LazyFragment {

    RecyclerView recyclerView;
    private ConsultantAdapter2 adapter;

    public static ConsultantsListFragment getInstance(){
        return new ConsultantsListFragment();
    }

    @Override
    public void lazyInitView(View view, Bundle savedInstanceState) {
        // Rows are laid out in a vertical list using the hosting activity as context.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new NormalDecoration(ContextCompat.getColor(mActivity, R.color.gray_3), 1));
        adapter = new ConsultantAdapter2(mActivity);
        recyclerView.setAdapter(adapter);

        // Layout shown once the adapter reports there is nothing more to load.
        adapter.setNoMore(R.layout.view_no_more);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Toast.makeText(mActivity,"---position---"+position,Toast.LENGTH_SHORT).show();
            }
        });

        // The load-more footer logs when it becomes visible and ignores clicks.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                Log.d(TAG, "----onMoreShow");
            }

            @Override
            public void onMoreClick() {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_dynamic;
    }

    /**
     * Needs lazyInitView to have created the adapter first. The list replaces the rows shown.
     */
    public void setList(List<Consultant> list) {
        // Clearing first keeps old rows from remaining under the new ones.
        adapter.clear();
        adapter.addAll(list);
    }
}
