/*
 * Crops a picture to a centered square, scales it to a given side and saves it as JPEG. The
 * activity does this entirely inside onCreate, without any layout. onCreate calls initData, which
 * passes the Intent extras to the static cut method. It then finishes at once, either with
 * RESULT_OK and the saved path or through finishWithError when cut returns null. cut can also be
 * called directly without the activity.
 */
package com.elranex.library.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 裁剪图片：取原图中间的正方形，缩放为 size x size，以 JPEG 存为 目录/名称(.jpg)，
 * 以 RESULT_OK 返回其路径 RESULT_PICTURE_PATH；失败时提示并以 RESULT_CANCELED 返回
 */
public class CutPictureActivity extends BaseActivity {
    private static final String TAG = "CutPictureActivity";

    public static final String INTENT_ORIGINAL_PICTURE_PATH = "INTENT_ORIGINAL_PICTURE_PATH";
    public static final String INTENT_CUTTED_PICTURE_PATH = "INTENT_CUTTED_PICTURE_PATH";
    public static final String INTENT_CUTTED_PICTURE_NAME = "INTENT_CUTTED_PICTURE_NAME";
    public static final String INTENT_CUT_SIZE = "INTENT_CUT_SIZE";

    public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";

    /**
     * @param originalPath 原图路径
     * @param cuttedPath   保存的目录
     * @param cuttedName   保存的文件名，没有扩展名时加 .jpg
     * @param size         边长（像素）
     */
    public static Intent createIntent(Context context, String originalPath, String cuttedPath, String cuttedName, int size) {
        return new Intent(context, CutPictureActivity.class)
                .putExtra(INTENT_ORIGINAL_PICTURE_PATH, originalPath)
                .putExtra(INTENT_CUTTED_PICTURE_PATH, cuttedPath)
                .putExtra(INTENT_CUTTED_PICTURE_NAME, cuttedName)
                .putExtra(INTENT_CUT_SIZE, size);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Library_Window);
        super.onCreate(savedInstanceState);
        exitAnim = 0;
        initData();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // A missing INTENT_CUT_SIZE reads as 0, which cut rejects.
        String path = cut(intent.getStringExtra(INTENT_ORIGINAL_PICTURE_PATH), intent.getStringExtra(INTENT_CUTTED_PICTURE_PATH),
                intent.getStringExtra(INTENT_CUTTED_PICTURE_NAME), intent.getIntExtra(INTENT_CUT_SIZE, 0));
        if (path == null) {
            finishWithError(getString(R.string.library_cut_picture_failed));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, path));
        finish();
    }

    @Override
    public void initEvent() {
    }

    /**
     * @return 保存的文件路径，失败时为 null
     */
    public static String cut(String originalPath, String cuttedPath, String cuttedName, int size) {
        // Any missing path or name, or a size of 0 or less, fails before any file is read.
        if (originalPath == null || cuttedPath == null || cuttedName == null || size <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only reads the image size, so side is the shorter edge, found without
        // loading any pixels. It is not positive when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(originalPath, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize while the halved shorter edge stays at least size, so when side is
        // at least size the decoded short edge is too. For example, side 3000 and size 400 go 1 ->
        // 2 -> 4 and stop because 3000 / 8 = 375 < 400, which decodes a 750-pixel short edge.
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(originalPath, options);
        if (source == null) {
            return null;
        }
        // Recomputed from the decoded bitmap because sampling changed its size. The crop is
        // centered: for example, 1000 x 750 gives s = 750 at x offset 125 and y offset 0.
        int s = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - s) / 2, (source.getHeight() - s) / 2, s, s);
        // Scales to exactly size x size with filtering; a source smaller than size is enlarged.
        Bitmap result = Bitmap.createScaledBitmap(square, size, size, true);

        File dir = new File(cuttedPath);
        // If the directory can't be created, the FileOutputStream below throws and cut returns
        // null.
        dir.mkdirs();
        // Any dot counts as an extension, so "photo.v2" is kept as is while "photo" becomes
        // "photo.jpg"; the content is JPEG either way.
        File file = new File(dir, cuttedName.contains(".") ? cuttedName : cuttedName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90. A false from compress is treated as failure, and try-with-resources
            // closes the stream in every case.
            if (result.compress(Bitmap.CompressFormat.JPEG, 90, out) == false) {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "cut  catch " + e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
