/*
 * Wraps fastjson's parseArray so that empty or malformed input gives null and a log line instead
 * of an exception.
 */
package com.elranex.library.util;

import java.util.List;

/**
 * fastjson 的安全封装：解析失败时返回 null 而不抛异常
 */
public class JSON {
    private static final String TAG = "JSON";

    /**
     * @return 解析出的列表；json 为空或格式不对时为 null
     */
    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        // Null, empty or whitespace-only input and a null class return null without calling
        // fastjson.
        if (json == null || json.trim().isEmpty() || clazz == null) {
            return null;
        }
        try {
            return com.alibaba.fastjson.JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseArray  catch \n" + e.getMessage());
        }
        return null;
    }
}
