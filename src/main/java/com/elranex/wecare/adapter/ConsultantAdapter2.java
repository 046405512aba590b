/*
 * Supplies EasyRecyclerView's RecyclerArrayAdapter with a holder for each row. The base adapter
 * keeps the consultant list and hands each item to that holder for binding.
 */
package com.elranex.wecare.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.elranex.wecare.model.Consultant;
import com.elranex.wecare.view.ConsultantViewHolder;

/**
 * RecyclerView adapter of consultants; each row is a ConsultantViewHolder (consultant_list_item).
 */
public class ConsultantAdapter2 extends RecyclerArrayAdapter<Consultant> {
    private static final String TAG = "ConsultantAdapter2";

    public ConsultantAdapter2(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder type.
        return new ConsultantViewHolder(parent);
    }
}
