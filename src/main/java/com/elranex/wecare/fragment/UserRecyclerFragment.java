/*
 * Lists the users of one range in a RecyclerView of UserViewLayout rows. onCreateView builds the
 * content only while the inherited view is still null, so a recreated fragment view reuses it, and
 * initData asks for page 0. The reply reaches onHttpResponse, which turns the request code back
 * into the page, parses the JSON through runThread and passes the users to onLoadSucceed, which
 * runs setList on the UI thread to swap them into the adapter.
 */
package com.elranex.wecare.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.fragment.base.WeBaseCompatFragment;
import com.elranex.wecare.model.User;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.view.UserViewLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Users of one range (HttpRequest.getUserList) in a RecyclerView; each row is a UserViewLayout.
 */
public class UserRecyclerFragment extends WeBaseCompatFragment<User> implements OnHttpResponseListener {

    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";

    public static UserRecyclerFragment createInstance(int range) {
        UserRecyclerFragment fragment = new UserRecyclerFragment();
        Bundle argument = new Bundle();
        argument.putInt(ARGUMENT_RANGE, range);
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Keeps its default when no arguments were set or ARGUMENT_RANGE is absent.
     */
    private int mRange = HttpRequest.USER_LIST_RANGE_ALL;

    private UserAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base class keeps view across view recreation, so layout, range and the first load
        // happen once per fragment instance.
        if (view == null) {
            setContentView(R.layout.user_recycler_fragment);
            if (getArguments() != null) {
                mRange = getArguments().getInt(ARGUMENT_RANGE, mRange);
            }
            initView();
            initData();
            initEvent();
        }
        return view;
    }

    @Override
    public void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_user_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is created here, so setList needs initView to have run first.
        recyclerView.setAdapter(mAdapter = new UserAdapter());
    }

    @Override
    public void initData() {
        getListAsync(0);
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void getListAsync(int page) {
        // The page goes out negated as the request code and comes back the same way.
        HttpRequest.getUserList(mRange, page, -page, this);
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        // A null body counts as a failure whatever e holds; the page is recovered by negating the
        // code, e.g. code -3 gives page 3.
        if (resultJson == null) {
            onLoadFailed(-requestCode, e);
            return;
        }
        // Parsing goes through runThread, and onLoadSucceed then moves the list to the UI thread
        // for setList.
        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                onLoadSucceed(-requestCode, JSON.parseArray(resultJson, User.class));
            }
        });
    }

    @Override
    public void setList(List<User> list) {
        // The adapter takes the list reference rather than copying it; onLoadSucceed turns null
        // into an empty list, so this path never leaves users null.
        mAdapter.users = list;
        mAdapter.notifyDataSetChanged();
    }

    private class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<User> users = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserViewLayout layout = new UserViewLayout(context);
            // The row is built in code rather than inflated into parent, so it gets RecyclerView
            // layout params here: full width, height wrapping its content.
            layout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
            return new RecyclerView.ViewHolder(layout) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((UserViewLayout) holder.itemView).bindView(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
