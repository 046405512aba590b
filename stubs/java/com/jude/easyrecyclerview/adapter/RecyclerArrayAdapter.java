// Stand-in for the unserved EasyRecyclerView library (com.jude.easyrecyclerview): only what the
// app calls.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, each row made by OnCreateViewHolder and bound by
 * its BaseViewHolder.setData. After the rows it may show one footer: the "more" layout (setMore)
 * while more items are expected, which calls onMoreShow when it comes into view and onMoreClick
 * when tapped, or the "no more" layout (setNoMore) once an addAll brings no items.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    private final Context mContext;
    private final List<T> mObjects = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    private int mMoreRes;
    private OnMoreListener mMoreListener;
    private int mNoMoreRes;
    /** The layout of the footer shown after the rows, 0 for none. */
    private int mFooterRes;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Appends the items; the footer becomes "more" if they were some, else "no more".
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            mObjects.addAll(collection);
        }
        if (collection != null && !collection.isEmpty()) {
            mFooterRes = mMoreListener != null ? mMoreRes : 0;
        } else {
            mFooterRes = mNoMoreRes;
        }
        notifyDataSetChanged();
    }

    /** Drops all items. */
    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setMore(int layoutRes, OnMoreListener listener) {
        mMoreRes = layoutRes;
        mMoreListener = listener;
    }

    public void setNoMore(int layoutRes) {
        mNoMoreRes = layoutRes;
    }

    /**
     * The items plus the footer, when one is shown.
     */
    @Override
    public int getItemCount() {
        return mObjects.size() + (mFooterRes != 0 ? 1 : 0);
    }

    /**
     * Items are of type 0; the footer's type is its layout id.
     */
    @Override
    public int getItemViewType(int position) {
        return position < mObjects.size() ? 0 : mFooterRes;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            final View footer = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            if (viewType == mMoreRes) {
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMoreListener != null) {
                            mMoreListener.onMoreClick();
                        }
                    }
                });
            }
            return new BaseViewHolder(footer);
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < mObjects.size()) {
            holder.setData(mObjects.get(position));
        } else if (mFooterRes == mMoreRes && mMoreListener != null) {
            mMoreListener.onMoreShow();
        }
    }
}
