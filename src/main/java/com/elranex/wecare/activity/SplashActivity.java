/*
 * Decides where the app goes after launch. onCreate reads an "openapp" deep link and, if it names
 * a positive video, employee or product id, opens that screen for a result; otherwise it shows the
 * declaration screen on first launch or calls launch. The mOpenKey and mOpenId pair set in
 * onCreate is read again in onActivityResult to route the user onward when the linked screen
 * returns. On Android 6.0 and later, launch requests any missing location, storage or camera
 * permission, and the permission paths end in startHome, which opens the main tab screen and
 * finishes the splash.
 */
package com.elranex.wecare.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.elranex.library.base.BaseActivity;
import com.elranex.wecare.R;
import com.elranex.wecare.application.WecareApplication;
import com.elranex.wecare.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Name of the query parameter the deep link used; it stays empty when there is no link or none
     * of the three parameters is present.
     */
    private String mOpenKey = "";
    /**
     * Id parsed from that parameter, with -1 meaning none; only a value above zero triggers
     * deep-link routing.
     */
    private long mOpenId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        LogUtil.d("intent=" + intent);
        if(intent!=null&&intent.getData()!=null){
            Uri uri= intent.getData();
            LogUtil.d("uri=" + uri);
            String scheme = uri.getScheme();
            // Only the openapp scheme is handled and other links fall through to the normal start.
            // Parameters are tried in the order video_id, employee_id, product_id, and the first
            // non-empty one wins.
            if(scheme.equals("openapp")){
                String videoId = uri.getQueryParameter("video_id");
                String employeeId = uri.getQueryParameter("employee_id");
                String productId = uri.getQueryParameter("product_id");
                // Each key is set before its value is parsed, so video_id=abc leaves mOpenKey set
                // but mOpenId at -1, and the check below then takes the normal start path.
                try{
                    if(!TextUtils.isEmpty(videoId)){
                        mOpenKey = "video_id";
                        mOpenId = Integer.parseInt(videoId);
                    }else if(!TextUtils.isEmpty(employeeId)){
                        mOpenKey = "employee_id";
                        mOpenId = Integer.parseInt(employeeId);
                    }else if(!TextUtils.isEmpty(productId)){
                        mOpenKey = "product_id";
                        mOpenId = Integer.parseInt(productId);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
        // Both the key and a positive id are needed. For example, employee_id=15 opens
        // ConsultantActivity for id 15, while employee_id=0 fails the > 0 test and falls to the
        // else branch.
        if(!TextUtils.isEmpty(mOpenKey)&&mOpenId>0){
            if("video_id".equals(mOpenKey)){
                toActivity(VideoActivity.createIntent(context, mOpenId, true), REQUEST_TO_SHARE_ACTIVITY, false);
            }else if("employee_id".equals(mOpenKey)){
                toActivity(ConsultantActivity.createIntent(context, mOpenId, true), REQUEST_TO_SHARE_ACTIVITY, false);
            }else if("product_id".equals(mOpenKey)){
                toActivity(ProductActivity.createIntent(context, mOpenId, true), REQUEST_TO_SHARE_ACTIVITY, false);
            }
        }else{
            // Without a usable link, a first launch shows the declaration screen, whose result is
            // handled in onActivityResult. Later launches go straight to launch with the 500 ms
            // delay.
            if (WecareApplication.getInstance().isFirstLaunch()) {
                toActivity(DeclarationActivity.createIntent(context), REQUEST_TO_DECLARATION_ACTIVITY, false);
            } else {
                launch(true);
            }
        }
    }

    /**
     * Request codes that tell onActivityResult which screen returned.
     */
    private static final int REQUEST_TO_DECLARATION_ACTIVITY = 31;
    private static final int REQUEST_TO_SHARE_ACTIVITY = 32;

    @Override
    public void finish() {

        super.finish();
        // Every finish, including those from startHome and onActivityResult, uses the fade/hold
        // animation pair instead of the default transition.
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user backing out, closes the splash without
        // reaching the main screen.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_DECLARATION_ACTIVITY:
                // Only a "completed" status continues to launch, with the startup delay.
                if (data != null && "completed".equals(data.getStringExtra("RESULT_STATUS"))) {
                    launch(true);
                }
                break;

            case REQUEST_TO_SHARE_ACTIVITY:
                // After a linked screen returns "openapp", the normal start resumes: the
                // declaration on first launch, otherwise launch without the startup delay. The
                // link check repeats the test from onCreate on the same field values.
                if (data != null && "openapp".equals(data.getStringExtra("RESULT_STATUS"))) {
                    if(!TextUtils.isEmpty(mOpenKey)&&mOpenId>0) {
                        if (WecareApplication.getInstance().isFirstLaunch()) {
                            toActivity(DeclarationActivity.createIntent(context), REQUEST_TO_DECLARATION_ACTIVITY, false);
                        } else {
                            launch(false);
                        }
                    }
                }
                break;
        }

    }

    private void launch(boolean hasDelay){
        // On Android 6.0 and later with any permission group missing, checkSelfPermission takes
        // over and its answer arrives in onRequestPermissionsResult. Otherwise the main screen
        // opens directly.
        if (showAlertPermissions()) {
            checkSelfPermission();
        } else {
            startHome(hasDelay);
        }
    }

    private void startHome(boolean hasDelay){
        // 500 ms keeps the splash visible on a normal start; 0 is used when returning from a
        // linked screen.
        long delayMillis = hasDelay?500:0;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(WecareMainTabActivity.createIntent(SplashActivity.this));
                // The first-launch flag is cleared only once the main screen is started, so a
                // declaration that is backed out of is shown again on the next start.
                if (WecareApplication.getInstance().isFirstLaunch()) {
                    WecareApplication.getInstance().setLaunched();
                }
                finish();
            }
        }, delayMillis);
    }

    private static final int LOCATION_CODE = 1001;

    //Request the runtime permissions that are still missing
    public void checkSelfPermission() {
        // The API level is checked again because this public method can be called outside launch.
        if (!showCheckPermissions()) {
            startHome(true);
            return;
        }

        List<String> permissionList = new ArrayList<>();
        boolean isLocationOK = false;
        boolean isStorageOK = false;
        boolean isCameraOK = false;

        // Location counts as granted when either fine or coarse is granted, and storage when
        // either read or write is, so a group is requested as a pair only when both of its
        // permissions are missing.
        if (!this.hasLocationPermission()) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            isLocationOK = true;
        }

        if (!this.hasStoragePermission()) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            isStorageOK = true;
        }

        if (!this.hasCameraPermission()) {
            permissionList.add(Manifest.permission.CAMERA);
        } else {
            isCameraOK = true;
        }

        // When nothing is missing no dialog is shown. Every request uses code 1001 whatever it
        // contains.
        if (isLocationOK && isStorageOK && isCameraOK){
            startHome(true);
        }else{
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), LOCATION_CODE);//1001
        }

    }

    //check location permission
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    //check storage permission
    private boolean hasStoragePermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    //check camera permission
    private boolean hasCameraPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean showAlertPermissions(){
        // True only on Android 6.0 and later with at least one of the three groups missing; below
        // 6.0 it is always false.
        return showCheckPermissions() && (!hasLocationPermission() || !hasStoragePermission() || !hasCameraPermission());
    }

    public boolean showCheckPermissions() {
        LogUtil.d("Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);//Android6_ANDROID_API_VERSION =23  is  Android  SDK version 6
        // M is API level 23, where runtime permissions begin.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_CODE) {
            // This starts true, so an empty grantResults array, as when the request is
            // interrupted, counts as all granted and shows no toast.
            boolean isAllGranted = true;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                    }
                }
            }
            // One denial is enough for a long toast telling the user to enable the permissions in
            // settings; the app continues anyway.
            if (!isAllGranted) {
                Toast.makeText(this, "请前往 “设置/应用程序” 打开所需权限", Toast.LENGTH_LONG).show();
            }
        }
        // This runs for every request code, so the main screen opens with the 500 ms delay whether
        // or not permissions were granted.
        startHome(true);
    }

}
