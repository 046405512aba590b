package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.University;
import com.elranex.wecare.view.UniversityView;

public class UniversityAdapter extends BaseAdapter<University, UniversityView> {
    private static final String TAG = "UniversityAdapter";

    public UniversityAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public UniversityView createView(int position, ViewGroup parent) {
        return new UniversityView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the university's own id: the list opens its detail screen by that id.
        return getItem(position).getId();
    }
}
