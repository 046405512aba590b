package com.elranex.library.interfaces;

/**
 * 列表 Adapter 的创建和刷新，见 BaseHttpListActivity#setList(AdapterCallBack)
 */
public interface AdapterCallBack<A> {

    /**
     * 只在 adapter 为 null 时调用一次
     */
    A createAdapter();

    /**
     * 每次 setList 时调用，adapter 已存在
     */
    void refreshAdapter();
}
