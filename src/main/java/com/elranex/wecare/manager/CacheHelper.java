package com.elranex.wecare.manager;

import android.content.Context;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.manager.CacheManager;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Caches the lists of a screen that loads more than one kind of list (HomeTabFragment): each
 * helper saves the items of one CacheCallBack through CacheManager, so the detail screens can
 * read them back by id and the lists by group.
 */
public class CacheHelper<T> {

    private CacheCallBack<T> cacheCallBack;
    // how many items the group holds from this helper, where the next page starts
    private int savedCount = 0;

    public CacheHelper(Context context, CacheCallBack<T> cacheCallBack) {
        this.cacheCallBack = cacheCallBack;
    }

    /**
     * Saves every item of the loaded page under its cache id, and puts the ids in the callback's
     * group: page 0 (or less) starts the group anew, a later page follows the items saved before.
     * Items without an id are left out; nothing is saved after onDestroy.
     */
    public void onLoadSucceed(int page, List<T> list) {
        if (cacheCallBack == null || list == null) {
            return;
        }
        LinkedHashMap<String, T> map = new LinkedHashMap<>();
        for (T data : list) {
            String id = data == null ? null : cacheCallBack.getCacheId(data);
            if (id != null) {
                map.put(id, data);
            }
        }
        int start = page <= 0 ? 0 : savedCount;
        CacheManager.getInstance().saveList(cacheCallBack.getCacheClass(), cacheCallBack.getCacheGroup(),
                map, start, 0);
        savedCount = start + map.size();
    }

    public void onDestroy() {
        cacheCallBack = null;
    }
}
