/*
 * Asks the system picker for one openable image and finishes as soon as it answers, so the
 * activity shows no screen of its own. The picker is started only on a fresh start, so an instance
 * that is recreated keeps waiting for the same result and does not open a second picker.
 * onActivityResult passes the returned Uri to getPath. getPath returns file paths as they are and
 * copies any other content into a local file.
 */
package com.elranex.library.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.util.DataKeeper;
import com.elranex.library.util.Log;
import com.elranex.wecare.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：请系统选一张图片，以 RESULT_OK 返回本地文件路径 RESULT_PICTURE_PATH。
 * content:// 的图片会先复制到 DataKeeper.imagePath，同一 Uri 复制到同一文件。选了却读不出时
 * RESULT_PICTURE_PATH 为空，由调用者提示；取消时以 RESULT_CANCELED 返回
 */
public class SelectPictureActivity extends BaseActivity {
    private static final String TAG = "SelectPictureActivity";

    public static final String RESULT_PICTURE_PATH = "RESULT_PICTURE_PATH";

    private static final int REQUEST_TO_PICK = 1;

    public static Intent createIntent(Context context) {
        return new Intent(context, SelectPictureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Library_Window);
        super.onCreate(savedInstanceState);
        exitAnim = 0;
        if (savedInstanceState == null) {
            initData();
        }
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // CATEGORY_OPENABLE limits the picker to content that openInputStream can read, and
        // getPath relies on that.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_TO_PICK);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the picker, the activity ends through finishWithError instead
            // of throwing.
            finishWithError(getString(R.string.library_no_picture_app));
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and do not finish the activity.
        if (requestCode != REQUEST_TO_PICK) {
            return;
        }
        // A pick that carries no Uri sets no result, so the caller gets the default
        // RESULT_CANCELED. The path extra is null when getPath fails.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_PICTURE_PATH, getPath(data.getData())));
        }
        finish();
    }

    /**
     * @return uri 对应的本地文件路径，失败时为 null
     */
    private String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        // Uses the cache directory when DataKeeper.init has not run and imagePath is still null.
        File dir = new File(DataKeeper.imagePath != null ? DataKeeper.imagePath : getCacheDir().getAbsolutePath());
        dir.mkdirs();
        // The name comes from the Uri string's hashCode in hex, so picking the same Uri again
        // writes to the same file. For example, a hashCode of 255 with an image/png type gives
        // selectff.png. An unknown type falls back to jpg.
        File file = new File(dir, "select" + Integer.toHexString(uri.toString().hashCode()) + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "getPath  catch " + e);
            // Deletes the partial copy, so a failed read does not leave half an image at that
            // path.
            file.delete();
            return null;
        }
    }
}
