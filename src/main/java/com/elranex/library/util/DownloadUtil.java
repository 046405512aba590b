/*
 * Downloads a URL into the download folder under the app's file root with a blocking OkHttp call,
 * and opens a file in whatever app handles its type. downLoadFile returns null on any failure, and
 * openFile does nothing for a null or missing file, so the first's result can be passed straight
 * to the second.
 */
package com.elranex.library.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.elranex.library.manager.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载和打开文件。downLoadFile 会阻塞，须在子线程调用
 */
public class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * 下载到 应用文件目录/download/name+suffix，已存在则覆盖
     * @return 下载好的文件，失败时为 null
     */
    public static File downLoadFile(Context context, String name, String suffix, String url) {
        // Uses the internal files directory when DataKeeper.init has not run.
        File dir = new File(DataKeeper.fileRootPath != null
                ? DataKeeper.fileRootPath : context.getFilesDir().getAbsolutePath(), "download");
        dir.mkdirs();
        // The suffix is trimmed and a null suffix becomes empty. For example, name report with
        // suffix " .pdf" gives report.pdf.
        File file = new File(dir, name + StringUtil.getTrimedString(suffix));
        try {
            Request request = new Request.Builder().url(url).build();
            // try-with-resources closes the response, and with it the body stream, on every path
            // out of this block.
            try (Response response = HttpManager.getInstance().getClient().newCall(request).execute()) {
                // A non-2xx status returns before the FileOutputStream is opened, so an existing
                // file of that name is left as it was.
                if (response.isSuccessful() == false || response.body() == null) {
                    Log.e(TAG, "downLoadFile  failed: HTTP " + response.code() + " " + url);
                    return null;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "downLoadFile  catch " + e);
            // Deletes whatever is at the target path, so no partly written file remains.
            file.delete();
            return null;
        }
    }

    /**
     * 用系统中能打开的应用打开文件（apk 为安装）。file 为 null 或不存在时什么都不做
     */
    public static void openFile(Context context, File file) {
        if (context == null || file == null || file.exists() == false) {
            return;
        }
        String name = file.getName();
        // The extension is the lowercased text after the last dot. For example, a.tar.GZ gives gz,
        // and a name with no dot gives an empty extension.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri;
        try {// 声明了 <包名>.fileprovider 时用 content://，否则用 file://
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When no app handles the type, the failure is only logged and nothing is shown.
            Log.e(TAG, "openFile  catch " + e);
        }
    }
}
