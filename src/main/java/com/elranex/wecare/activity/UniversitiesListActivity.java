/*
 * Shows a list of University items for one range, read from the launching intent and RANGE_ALL
 * when the extra is absent. onCreate sets up the cache, runs the base init steps, then requests
 * the list through HttpRequest with this activity as callback; getListAsync repeats that request.
 * setList sorts each new list before refreshing the adapter, and a row with a positive id opens
 * UniversityActivity.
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
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.adapter.UniversityAdapter;
import com.elranex.wecare.model.University;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;

import java.util.Comparator;
import java.util.List;

public class UniversitiesListActivity extends BaseHttpListActivity<University, ListView, UniversityAdapter>
        implements OnBottomDragListener, CacheCallBack<University> {

    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, UniversitiesListActivity.class)
                .putExtra(INTENT_RANGE, range);
    }

    private int mRange = RANGE_ALL;

    private static final String TAG = "UniversityListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.university_list_activity, this);

        intent = getIntent();
        // mRange is read before initCache so that getCacheGroup, which builds its key from mRange,
        // sees the requested range rather than the default.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);

        initCache(this);
        initView();
        initData();
        initEvent();

        HttpRequest.getUniversitiesList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setList(final List<University> list) {
        // createAdapter builds a UniversityAdapter on this activity's context; refreshAdapter
        // sorts the given list and hands it to that adapter.
        setList(new AdapterCallBack<UniversityAdapter>() {

            @Override
            public UniversityAdapter createAdapter() {
                return new UniversityAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                // Sorts newest updated_at first by plain string order. That matches time order
                // only for fixed-width timestamps. Items with an empty updated_at go last. The
                // list passed in is sorted in place.
                list.sort(new Comparator<University>() {
                    @Override
                    public int compare(University l, University r) {

                        // Boolean.compare puts false before true: an empty left against a filled
                        // right gives 1, so the empty item moves after; two empties give 0, and
                        // List.sort is stable, so they keep their order.
                        if (TextUtils.isEmpty(l.getUpdated_at())
                                || TextUtils.isEmpty((r.getUpdated_at())))
                            return Boolean.compare(TextUtils.isEmpty(l.getUpdated_at()), TextUtils.isEmpty(r.getUpdated_at()));

                        // 按更新时间倒序排列
                        return r.getUpdated_at().compareTo(l.getUpdated_at());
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
    public void getListAsync(int page) {
        HttpRequest.getUniversitiesList(mRange, 0, 0, this);
    }

    @Override
    public List<University> parseArray(String json) {
        return JSON.parseArray(json, University.class);
    }

    @Override
    public Class<University> getCacheClass() {
        return University.class;
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    /**
     * Gives "range=0" or "range=1", so the two ranges keep separate cached lists.
     */
    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    /**
     * The id as text is the same key UniversityActivity uses to read one University back from
     * CacheManager.
     */
    @Override
    public String getCacheId(University bean) {
        return bean == null ? null : bean.getId() + "";
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag closes the screen.
        if (rightToLeft) {
            return;
        }

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG + " onItemClick id " +  id);
        // The id is a long, so the id overload of createIntent is chosen; a non-positive id would
        // make UniversityActivity finish with an error.
        if (id > 0) {
            toActivity(UniversityActivity.createIntent(context, id));
        }
    }

}
