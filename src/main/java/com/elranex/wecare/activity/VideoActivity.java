/*
 * Plays one video chosen by an id passed in the Intent and lets the user share it to a WeChat
 * friend. onCreate reads the extras and closes with an error when the id is not positive. initData
 * then takes the video from CacheManager, or fetches it when the cached copy has no video file.
 * startVideo begins playback and loads the thumbnail in the background for sharing. When the
 * screen was opened with the open flag, finish reports "openapp" to the caller.
 */
package com.elranex.wecare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.model.Video;
import com.elranex.wecare.util.AppUtil;
import com.elranex.wecare.util.Constant;
import com.elranex.wecare.util.HttpRequest;
import com.elranex.wecare.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "VideoActivity";

    /**
     * Values for the INTENT_RANGE extra, which onCreate reads into mRange.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String INTENT_RANGE = "INTENT_RANGE";

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, VideoActivity.class).putExtra(INTENT_RANGE, range);
    }


    /**
     * Only the "INTENT_ID" extra is set, so mIsOpen stays false and closing returns no result.
     */
    public static Intent createIntent(Context context, long id) {
        return new Intent(context, VideoActivity.class).putExtra("INTENT_ID", id);
    }


    /**
     * Passing open as true makes finish return RESULT_OK with RESULT_STATUS "openapp".
     */
    public static Intent createIntent(Context context, long id, boolean open) {
        return new Intent(context, VideoActivity.class)
                .putExtra("INTENT_ID", id)
                .putExtra("INTENT_IS_OPEN",open);
    }

    private boolean mIsOpen = false;
    private int mRange = RANGE_ALL;
    private long mVideoId = 0;
    private Video mVideo;
    private VideoView mVideoNet;
    private Bitmap mThumbnailBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play_activity, this);

        intent = getIntent();

        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
        mVideoId = intent.getLongExtra("INTENT_ID",mVideoId );
        // Zero is both the default and the value when the extra is missing, so a missing id ends
        // the screen before any view is set up.
        if (mVideoId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        initView();// 通常initView和initData可能还需要getIntent里面的数据
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mVideoNet = findViewById(R.id.video_net);
        MediaController controller = new MediaController(this);
        mVideoNet.setMediaController(controller);
    }

    @Override
    public void initData() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache key is the id as text, so id 42 looks up "42". A cached entry is used
                // only if it carries a video file; otherwise the video is fetched with request
                // code 122, and the long id is narrowed to int.
                mVideo = CacheManager.getInstance().get(Video.class, mVideoId+"");
                if (mVideo == null || mVideo.getVideo() == null) {
                    HttpRequest.getVideoById((int)mVideoId, 122, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            LogUtil.d("resultJson=" + resultJson);
                            // Only a null reply shows the failure toast.
                            if (resultJson == null) {
                                showLongToast("加载失败");
                                return;
                            }
                            // Wraps the single returned object in brackets for parseArray and
                            // plays the first element.
                            List<Video> videoList = JSON.parseArray("[" + resultJson + "]", Video.class);
                            if (videoList != null && videoList.get(0) != null){
                                mVideo = videoList.get(0);
                                startVideo(mVideo);
                            }

                        }
                    });
                }else{
                    startVideo(mVideo);
                }
            }
        });
    }
    /**
     * Playback starts as soon as the path is set, without waiting for the thumbnail. The thumbnail
     * bitmap arrives later through Glide, and shareByWx falls back to the logo until it does.
     */
    private void startVideo(Video video){

        if (video == null) {
            return;
        }
        String url = video.getVideo().getUrl();
        mVideoNet.setVideoPath(url);
        mVideoNet.start();
        Glide.with(context).asBitmap().load(video.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mThumbnailBitmap = resource;
            }
        });

    }

    @Override
    public void initEvent() {
        findView(R.id.tv_share).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        if (rightToLeft) {
            return;
        }
        finish();
    }

    /**
     * onDragBottom also ends in this method, so every way of closing the screen sets the "openapp"
     * result when mIsOpen is true.
     */
    @Override
    public void finish() {
        if (mIsOpen) {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share) {
            shareByWx();
        }
    }
    private void shareByWx() {
        // Sharing does nothing until the video has been loaded, either from cache or from the
        // server.
        if (mVideo == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // The shared page link carries the video id.
        webpage.webpageUrl = "https://share.example/launch.html?video_id=" + mVideoId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mVideo.getName();
        msg.description = "我在留学小管家发现了一个不错的视频，赶快来看看吧。";
        // The thumbnail is scaled to a WX_THUMB_SIZE square before conversion. If it has not loaded
        // yet, the small app logo is sent instead.
        if (mThumbnailBitmap != null) {
            Bitmap thumb = Bitmap.createScaledBitmap(mThumbnailBitmap, Constant.WX_THUMB_SIZE, Constant.WX_THUMB_SIZE, true);
            msg.thumbData = AppUtil.bmpToByteArray(thumb, true);
        }else{
            msg.thumbData = AppUtil.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.app_logo_small), true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = AppUtil.buildTransaction("webpage");//不可为空
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;//分享给好友
        // The request goes out through the WX API instance that the application holds.
        WecareApplication.getInstance().getWxApi().sendReq(req);
    }

}
