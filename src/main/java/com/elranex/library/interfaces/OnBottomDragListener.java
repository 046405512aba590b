package com.elranex.library.interfaces;

/**
 * 屏幕上横向滑动的回调，见 BaseActivity#setContentView(int, OnBottomDragListener)
 */
public interface OnBottomDragListener {

    /**
     * @param rightToLeft true: 从右往左滑；false: 从左往右滑
     */
    void onDragBottom(boolean rightToLeft);
}
