/*
 * Persists objects serialized with fastjson in SharedPreferences, one preferences file per class,
 * so they survive restarts. Each object is stored under a "data_" key built from its id. Each
 * group is a JSON array of ids, in save order, stored under a "group_" key. getList reads a
 * group's ids and then looks up each object by id, while saveList writes the objects and rewrites
 * the group's id list through one editor. All public methods synchronize on the single instance.
 * They return null or skip the write when no Context, class or id is available.
 */
package com.elranex.library.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.elranex.library.base.BaseApplication;
import com.elranex.library.base.BaseModel;
import com.elranex.library.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据缓存，保存在 SharedPreferences（fastjson 的 JSON），重启后仍在。
 * 每个类一个文件：数据按 id 存，分组（group）存有序的 id 列表。
 */
public class CacheManager {
    private static final String TAG = "CacheManager";

    private static final String PREFS_PREFIX = "library_cache_";
    private static final String KEY_DATA = "data_";
    private static final String KEY_GROUP = "group_";

    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private CacheManager() {
    }

    /**
     * Returns null when BaseApplication.getInstance() gives no Context or clazz is null. The file
     * name is the prefix plus the fully qualified class name, so two classes never share a file.
     */
    private SharedPreferences getPreferences(Class<?> clazz) {
        Context context = BaseApplication.getInstance();
        return context == null || clazz == null ? null
                : context.getSharedPreferences(PREFS_PREFIX + clazz.getName(), Context.MODE_PRIVATE);
    }

    /**
     * @return 按 id 缓存的数据，没有时为 null
     */
    public synchronized <T> T get(Class<T> clazz, String id) {
        SharedPreferences sp = getPreferences(clazz);
        String json = sp == null || id == null ? null : sp.getString(KEY_DATA + id, null);
        if (json == null) {
            return null;
        }
        try {
            // Stored JSON that no longer parses into clazz is logged and treated as a miss rather
            // than thrown.
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "get  catch " + e.getMessage());
            return null;
        }
    }

    /**
     * @param start 在分组中的起始位置
     * @param count 最多返回的数量，<= 0 时到末尾
     * @return 分组中 [start, start + count) 的数据（按保存顺序），分组不存在时为 null
     */
    public synchronized <T> List<T> getList(Class<T> clazz, String group, int start, int count) {
        List<String> ids = getIds(clazz, group);
        if (ids == null) {
            return null;
        }
        start = Math.max(0, start);
        // When count is 0 or less, reading goes to the end; otherwise end is clipped to the list
        // size. For example, 10 ids with start 8 and count 5 give end 10, so ids 8 and 9 are read.
        // A start past the end yields an empty list, not null.
        int end = count <= 0 ? ids.size() : Math.min(ids.size(), start + count);
        List<T> list = new ArrayList<>();
        for (int i = start; i < end; i++) {
            T data = get(clazz, ids.get(i));
            // Ids whose data is missing or unparseable are skipped, so the list can be shorter
            // than end - start.
            if (data != null) {
                list.add(data);
            }
        }
        return list;
    }

    /**
     * 按 id 保存单个数据；data 为 null 时删除
     */
    public synchronized <T> void save(Class<T> clazz, T data, String id) {
        SharedPreferences sp = getPreferences(clazz);
        if (sp == null || id == null) {
            return;
        }
        if (data == null) {
            // Removing drops only the data key; a group that lists this id keeps it, and getList
            // then skips it.
            sp.edit().remove(KEY_DATA + id).apply();
        } else {
            sp.edit().putString(KEY_DATA + id, JSON.toJSONString(data)).apply();
        }
    }

    /**
     * 保存一组数据：每个数据按 id 保存，并写入分组的 id 列表。
     * 分组中 start 及之后的 id 被替换为 map 的 id（按 map 的顺序），start 之前的保留（重复的 id 只保留新的位置）。
     * @param map   id -> 数据，有序（如 LinkedHashMap）；id 为 null 的跳过
     * @param start 这组数据在分组中的起始位置，刷新第一页时为 0
     * @param count 最多保存 map 中前 count 个，<= 0 时全部保存
     */
    public synchronized <T> void saveList(Class<T> clazz, String group, Map<String, T> map, int start, int count) {
        SharedPreferences sp = getPreferences(clazz);
        if (sp == null || map == null) {
            return;
        }
        List<String> newIds = new ArrayList<>();
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, T> entry : map.entrySet()) {
            // count caps the number of ids actually written, counted after entries with null keys
            // or values have been skipped.
            if (count > 0 && newIds.size() >= count) {
                break;
            }
            // Entries with a null value are skipped too; unlike save(), they don't delete stored
            // data.
            if (entry.getKey() == null || entry.getValue() == null || newIds.contains(entry.getKey())) {
                continue;
            }
            editor.putString(KEY_DATA + entry.getKey(), JSON.toJSONString(entry.getValue()));
            newIds.add(entry.getKey());
        }
        // With a null group the data is still written, but no id list changes.
        if (group != null) {
            List<String> ids = getIds(clazz, group);
            List<String> all = new ArrayList<>();
            if (ids != null) {
                // Keeps at most the first start old ids and drops any that reappear in the new
                // batch. For example, old [a,b,c,d] with start 2 and new ids [b,e] keeps [a] and
                // stores [a,b,e].
                for (int i = 0; i < Math.min(Math.max(0, start), ids.size()); i++) {
                    if (newIds.contains(ids.get(i)) == false) {
                        all.add(ids.get(i));
                    }
                }
            }
            all.addAll(newIds);
            editor.putString(KEY_GROUP + group, JSON.toJSONString(all));
        }
        // One apply() writes the data and the id list together, and later reads through this
        // SharedPreferences see them at once.
        editor.apply();
    }

    /**
     * 同 saveList(Class, String, Map, int, int)，id 为 BaseModel#getId()；不是 BaseModel 的数据不保存
     */
    public synchronized <T> void saveList(Class<T> clazz, String group, List<T> list, int start, int count) {
        if (list == null) {
            return;
        }
        Map<String, T> map = new LinkedHashMap<>();
        for (T data : list) {
            if (data instanceof BaseModel) {
                // The key is the string form of getId(). For duplicate ids, the LinkedHashMap
                // keeps the first position with the last value.
                map.put("" + ((BaseModel) data).getId(), data);
            }
        }
        saveList(clazz, group, map, start, count);
    }

    private List<String> getIds(Class<?> clazz, String group) {
        SharedPreferences sp = getPreferences(clazz);
        String json = sp == null || group == null ? null : sp.getString(KEY_GROUP + group, null);
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseArray(json, String.class);
        } catch (Exception e) {
            Log.e(TAG, "getIds  catch " + e.getMessage());
            return null;
        }
    }
}
