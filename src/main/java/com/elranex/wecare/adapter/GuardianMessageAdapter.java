/*
 * Binds GuardianMessage items into GuardianMessageView rows through the library BaseAdapter.
 * createView builds a new view for each call, and getItemId returns the message's own id as the
 * row id.
 */
package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.GuardianMessage;
import com.elranex.wecare.view.GuardianMessageView;

public class GuardianMessageAdapter extends BaseAdapter<GuardianMessage, GuardianMessageView> {
    private static final String TAG = "GuardianMessageAdapter";

    public GuardianMessageAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public GuardianMessageView createView(int position, ViewGroup parent) {
        return new GuardianMessageView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
