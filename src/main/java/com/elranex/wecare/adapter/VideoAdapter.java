package com.elranex.wecare.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.elranex.library.base.BaseAdapter;
import com.elranex.wecare.model.Video;
import com.elranex.wecare.view.VideoView;

public class VideoAdapter extends BaseAdapter<Video, VideoView> {
    private static final String TAG = "VideoAdapter";

    public VideoAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public VideoView createView(int position, ViewGroup parent) {
        return new VideoView(context, parent);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the video's own id: the list opens its detail screen by that id.
        return getItem(position).getId();
    }
}
