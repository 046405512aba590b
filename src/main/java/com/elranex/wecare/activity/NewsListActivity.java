/*
 * Lists news for one range, all or recommended, chosen by the intent extra, on a base HTTP list
 * activity that parses JSON replies through parseArray. onCreate registers this class as the cache
 * callback and then requests the list at once. The cache keeps up to 10 items per range group,
 * keyed by each item's id. Tapping an item with a positive id opens NewsActivity for that id.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.NewsAdapter;
import com.elranex.wecare.model.News;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.List;

/**
 * 新闻列表Activity
 */
public class NewsListActivity extends BaseHttpListActivity<News, ListView, NewsAdapter>
        implements OnBottomDragListener, CacheCallBack<News> {

    private static final String TAG = "NewsListActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    private int mRange = RANGE_ALL;

    public static Intent createIntent(Context context, int selectRange) {
        return new Intent(context, NewsListActivity.class)
                .putExtra(INTENT_RANGE, selectRange);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list_activity, this);
        intent = this.getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        // Registers this activity as the cache callback before the views and data are set up, so
        // the getCache* methods below decide where items are stored.
        initCache(this);
        initView();
        initData();
        initEvent();

        // 请求一下数据
        HttpRequest.getNewsList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void setList(final List<News> list) {
        // Passes the base setList an adapter factory and a refresh step that loads the given list
        // into the current adapter.
        this.setList(new AdapterCallBack<NewsAdapter>() {
            @Override
            public NewsAdapter createAdapter() {
                return new NewsAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void getListAsync(int page) {
        HttpRequest.getNewsList(mRange, 0, 0, this);
    }

    @Override
    public List<News> parseArray(String json) {
        return JSON.parseArray(json, News.class);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            // 从右往左滑
        } else {
            // 从左往右滑
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG + " onItemClick id " + id);
        // Only positive ids open the detail screen, since NewsActivity rejects ids of 0 or less.
        if (id > 0) {
            toActivity(NewsActivity.createIntent(context, id));
        }
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public Class<News> getCacheClass() {
        return News.class;
    }

    @Override
    public String getCacheGroup() {
        // Groups cache entries by range, such as "range=1" for recommended, so the two lists are
        // cached apart.
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(News news) {
        // Returns null for a null item; otherwise the numeric id as a string, which matches the
        // key NewsActivity uses to read the item back.
        return news == null ? null : news.getId() + "";

    }

}
