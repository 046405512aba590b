/*
 * Holds two directory paths in static fields that init fills in; both stay null until then, and
 * SelectPictureActivity and DownloadUtil check for that.
 */
package com.elranex.library.util;

import android.content.Context;

import java.io.File;

/**
 * 本地文件目录，由 BaseApplication#onCreate 初始化
 */
public class DataKeeper {

    /**
     * 应用私有的文件根目录，以 / 结尾
     */
    public static String fileRootPath;
    /**
     * 图片目录，以 / 结尾
     */
    public static String imagePath;

    public static void init(Context context) {
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files directory is used instead.
        if (root == null) {
            root = context.getFilesDir();
        }
        // The trailing slash lets callers append a file name directly.
        fileRootPath = root.getAbsolutePath() + "/";
        File image = new File(root, "image");
        image.mkdirs();
        imagePath = image.getAbsolutePath() + "/";
    }
}
