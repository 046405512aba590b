/*
 * Binds Consultant items into ConsultantView rows through the library BaseAdapter. createView
 * returns a new ConsultantView for each call, and getItemId returns the consultant's own id, so
 * row ids follow the data rather than positions.
 */
package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.view.ConsultantView;

public class ConsultantAdapterZB extends BaseAdapter<Consultant, ConsultantView> {
    private static final String TAG = "ConsultantAdapter";

    public ConsultantAdapterZB(Activity activity) {
        super(activity);
    }

    @Override
    public ConsultantView createView(int position, ViewGroup parent) {
        return new ConsultantView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
