/*
 * Shows the pending app upgrade reported by Bugly's Beta module and drives its download. onCreate
 * fills the text views from the upgrade info, labels the start button from the current strategy
 * task, and wires start and cancel. A download listener keeps the button label and a progress text
 * in step with the task until onDestroy unregisters it, and updateBtn maps each task status to a
 * label.
 */
package com.elranex.wecare.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.wecare.R;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class UpgradeActivity extends Activity {

    private TextView title;
    private TextView content;
    private TextView version;
    private TextView size;
    private TextView time;
    private TextView tv;
    private Button cancel;
    private Button start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.activity_upgrade);

        title = getView(R.id.title);
        version = getView(R.id.version);
        size = getView(R.id.size);
        time = getView(R.id.time);
        content = getView(R.id.content);
        cancel = getView(R.id.cancel);
        start = getView(R.id.start);
        tv = getView(R.id.tv);

        updateBtn(Beta.getStrategyTask());

        UpgradeInfo ui = Beta.getUpgradeInfo();

        title.setText(ui.title);
        version.setText("版本号  " + ui.versionName + "." + ui.versionCode);

        // publishTime is taken as epoch milliseconds and printed in GMT, not in the device time
        // zone.
        Date d = new Date(ui.publishTime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        String t = f.format(d);

        time.setText("更新时间  " + t);
        content.setText("更新说明 \n" + ui.newFeature);

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes only when the returned task is downloading, leaving the
                // download running; any other status keeps it open with the label updateBtn just
                // set.
                DownloadTask ds = Beta.startDownload();
                updateBtn(ds);

                if (ds.getStatus() == DownloadTask.DOWNLOADING) {
                    finish();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Beta.cancelDownload();
                finish();
            }
        });

        Beta.registerDownloadListener(new DownloadListener() {
            @Override
            public void onReceive(DownloadTask ds) {
                updateBtn(ds);
                // The saved length is shown as a bare number, with no total or unit.
                tv.setText(ds.getSavedLength() + "");
            }

            @Override
            public void onCompleted(DownloadTask ds) {
                updateBtn(ds);
                tv.setText(ds.getSavedLength() + "");
            }

            @Override
            public void onFailed(DownloadTask downloadTask, int i, String s) {
                updateBtn(downloadTask);
                tv.setText("failed");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, later download callbacks would still write to the views of this destroyed
        // activity.
        Beta.unregisterDownloadListener();
    }

    /**
     * The cast is unchecked: asking for the wrong view type throws ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    public void updateBtn(DownloadTask ds) {
        // A status not listed leaves the label unchanged. INIT, FAILED and DELETED share the start
        // label, so after a failure the same button calls startDownload again.
        switch (ds.getStatus()) {
            case DownloadTask.INIT:
            case DownloadTask.FAILED:
            case DownloadTask.DELETED:
                start.setText("开始下载");
                break;
            case DownloadTask.DOWNLOADING:
                start.setText("暂停");
                break;
            case DownloadTask.PAUSED:
                start.setText("继续下载");
                break;
            case DownloadTask.COMPLETE:
                start.setText("安装");
                break;
        }
    }

}
