// Stand-in for the unserved Banner 1.x library (com.youth.banner): only what the app calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills the ImageView of one banner page from one item of Banner.setImages.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
