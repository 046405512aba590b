package com.elranex.wecare.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of a BaseRecyclerAdapter; the row is reached through itemView.
 */
public class SmartViewHolder extends RecyclerView.ViewHolder {

    public SmartViewHolder(View itemView) {
        super(itemView);
    }
}
