package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.News;
import com.elranex.wecare.view.NewsView;

public class NewsAdapter extends BaseAdapter<News, NewsView> {
    private static final String TAG = "NewsAdapter";

    public NewsAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public NewsView createView(int position, ViewGroup parent) {
        return new NewsView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the news item's own id: the list opens its detail screen by that id.
        return getItem(position).getId();
    }
}
