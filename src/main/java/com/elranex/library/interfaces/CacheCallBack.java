package com.elranex.library.interfaces;

/**
 * 列表缓存的描述，见 CacheManager
 */
public interface CacheCallBack<T> {

    /**
     * 缓存的类，同一个类的数据存在一起
     */
    Class<T> getCacheClass();

    /**
     * 缓存分组，同一个类的不同列表用不同分组
     */
    String getCacheGroup();

    /**
     * 单个数据的缓存 id，为 null 时不缓存
     */
    String getCacheId(T data);

    /**
     * 打开时显示的缓存数量
     */
    int getCacheCount();
}
