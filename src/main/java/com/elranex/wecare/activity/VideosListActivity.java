/*
 * Shows a list of videos for one range, either all or recommended, loads it over HTTP and caches
 * the videos per range. onCreate reads the range from the launching Intent and sets up the cache
 * with this activity as its CacheCallBack. It then initializes views, data and events and requests
 * the list. getListAsync repeats that request, and parseArray turns JSON into Video objects.
 * setList sorts the videos newest first before the VideoAdapter shows them. A click on an item
 * looks the video up in the cache by id and opens VideoActivity for it.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.VideoAdapter;
import com.elranex.wecare.model.Video;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.Comparator;
import java.util.List;

/**video列表
 */
public class VideosListActivity extends BaseHttpListActivity<Video, ListView, VideoAdapter> implements OnBottomDragListener, CacheCallBack<Video> {
    private static final String TAG = "VideoListActivity";

    /**范围
     */
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Overwritten from the Intent in onCreate. It also forms the cache group, so each range's
     * videos are cached apart.
     */
    private int mRange = RANGE_ALL;

    /**获取启动这个Activity的Intent
     */
    public static Intent createIntent(Context context, int range) {
        return new Intent(context, VideosListActivity.class)
                .putExtra(INTENT_RANGE, range);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_list_activity, this);

        intent = getIntent();
        // The current value, RANGE_ALL, is the fallback when the Intent carries no INTENT_RANGE
        // extra.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // mRange is read just above so that getCacheGroup, which this callback supplies, already
        // reflects the launching range.
        initCache(this);
        initView();
        initData();
        initEvent();

        // The first load is requested right after setup, with this activity as the listener.
        HttpRequest.getVideosList(mRange, 0, 0, this);
    }


    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<Video> list) {
        // The callback builds one VideoAdapter in createAdapter. refreshAdapter sorts the given
        // list in place and then passes that same list to the adapter.
        super.setList(new AdapterCallBack<VideoAdapter>() {

            @Override
            public VideoAdapter createAdapter() {
                return new VideoAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                // 按发布日期降序排列
                list.sort(new Comparator<Video>() {
                    @Override
                    public int compare(Video o1, Video o2) {
                        // Dates are compared as strings in reverse, so the newest-first order only
                        // holds for a fixed-width, year-first format. Videos with an empty date go
                        // last.
                        if(!TextUtils.isEmpty(o1.getIssue_date()) && !TextUtils.isEmpty(o2.getIssue_date())){
                            return o2.getIssue_date().compareTo(o1.getIssue_date());
                        }
                        // When only one date is empty, Boolean.compare(true, false) returns 1, so
                        // that video sorts after the dated one. Two empty dates compare as 0 and
                        // keep their order, because List.sort is stable.
                        return Boolean.compare(TextUtils.isEmpty(o1.getIssue_date()), TextUtils.isEmpty(o2.getIssue_date()));
                    }
                });
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }


    @Override
    public void getListAsync(int curPage) {
        // curPage is ignored, so every call repeats the onCreate request with the same arguments.
        HttpRequest.getVideosList(mRange, 0, 0, this);
    }

    @Override
    public List<Video> parseArray(String json) {
        return JSON.parseArray(json, Video.class);
    }

    @Override
    public int getCacheCount() {
        return 10;
    }
    @Override
    public Class<Video> getCacheClass() {
        return Video.class;
    }

    @Override
    public String getCacheGroup() {
        // For example, mRange 1 gives the group "range=1".
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Video item) {
        // The cache id is the video id as text, so id 42 gives "42". A null item yields a null id
        // instead of throwing.
        return item == null ? null : (item.getId() + "");
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag, where rightToLeft is false, closes the activity.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("VideoListActivity onItemClick id " + id);

        // A click whose id is 0 or negative does nothing.
        if (id <= 0) {
            return;
        }

        // The video is read back from CacheManager, not from the adapter. A cached video whose
        // getVideo() is null shows a toast instead; one not cached is opened, and VideoActivity
        // fetches it by id.
        Video video = CacheManager.getInstance().get(Video.class, id + "");
        if (video == null || video.getVideo() != null) {
            toActivity(VideoActivity.createIntent(context, id));
        } else {
            showLongToast("该视频无效");
        }
    }

}
