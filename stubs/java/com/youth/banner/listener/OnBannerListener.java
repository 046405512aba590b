// Stand-in for the unserved Banner 1.x library (com.youth.banner): only what the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /**
     * A tap on the page at position, counted from 0 in the order of setImages.
     */
    void OnBannerClick(int position);
}
