/*
 * createInstance stores the range in the arguments and onCreateView reads it back, sets up the
 * fragment and starts a refresh. Page loads go out through getListAsync, parseArray turns the JSON
 * reply into users, and setList hands the page to the base class with a callback that makes a
 * UserAdapter and refreshes it with that page.
 */
package com.elranex.wecare.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elranex.library.base.BaseAdapter;
import com.elranex.library.base.BaseHttpListFragment;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.util.JSON;
import com.elranex.wecare.model.User;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.view.UserView;

import java.util.List;

/**
 * Users of one range (HttpRequest.getUserList) in the library's pull-to-refresh list; each row is
 * a UserView.
 */
public class UserListFragment extends BaseHttpListFragment<User, ListView, UserListFragment.UserAdapter> {

    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";

    /**
     * Keeps USER_LIST_RANGE_ALL when no arguments were set or they lack ARGUMENT_RANGE.
     */
    private int mRange = HttpRequest.USER_LIST_RANGE_ALL;

    public static UserListFragment createInstance(int range) {
        UserListFragment fragment = new UserListFragment();
        Bundle argument = new Bundle();
        argument.putInt(ARGUMENT_RANGE, range);
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The range is read after super.onCreateView and before autoRefresh, so the first load
        // already uses it.
        argument = getArguments();
        if (argument != null) {
            mRange = argument.getInt(ARGUMENT_RANGE, mRange);
        }
        initView();
        initData();
        initEvent();

        srlBaseHttpList.autoRefresh();
        return view;
    }

    @Override
    public void setList(final List<User> list) {
        setList(new AdapterCallBack<UserAdapter>() {
            @Override
            public UserAdapter createAdapter() {
                return new UserAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                // Reads the list captured from setList, so each refresh shows the page that
                // setList was given.
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void getListAsync(int page) {
        // The request code is the page negated, e.g. page 2 goes out with code -2.
        HttpRequest.getUserList(mRange, page, -page, this);
    }

    @Override
    public List<User> parseArray(String json) {
        return JSON.parseArray(json, User.class);
    }

    /**
     * Overrides only createView, so every row is a UserView and the rest of the adapter behaviour
     * comes from BaseAdapter.
     */
    static class UserAdapter extends BaseAdapter<User, UserView> {

        UserAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public UserView createView(int position, ViewGroup parent) {
            return new UserView(context, parent);
        }
    }
}
