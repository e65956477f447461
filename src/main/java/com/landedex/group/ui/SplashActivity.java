/*
 * Runs the launch screen: it keeps the user here for at least two seconds, checks the server's app
 * version at the same time, then opens either the main screen or the guide. initData starts the
 * timer, sends the version check and queues message 2 on the handler. If onResult finds a newer
 * versionCode, it removes that queued message and posts message 1, which shows the update dialog.
 * Declining the update, a failed download or missing external storage all lead back through
 * scheduleEnter. Returning from the installer opens the next page directly.
 */
package com.landedex.group.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.entity.RegisterBean;
import com.landedex.group.util.AppUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class SplashActivity extends BaseActivity {
    private String logTag = "SplashActivity";
    /**
     * Set in initData; scheduleEnter measures the two-second minimum from this moment, so it must
     * be set before the first scheduleEnter call.
     */
    private long startTime;
    /**
     * Created in the download's onBefore callback and then used by the later progress, success and
     * error callbacks.
     */
    private ProgressDialog progressDialog;
    /**
     * versionName, updateContent and apkUrl are filled only by onResult, just before it posts
     * message 1, so showUpdateDialog and downloadApk read the server's answer.
     */
    private String updateContent;
    private String versionName;
    private String apkUrl;

    /**
     * Message 1 shows the update dialog and message 2 leaves the splash. Routing both through one
     * handler lets onResult cancel a pending exit with removeMessages(2) and lets onDestroy drop
     * everything still queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) showUpdateDialog();
            if (msg.what == 2) enterNextPage();
        }
    };

    @Override
    public void onResult(Object result, String apiId) {
        // Any exception here, whether from the cast or the package lookup, is swallowed, so the
        // queued message 2 still fires and the splash proceeds as if there were no update.
        try {
            RegisterBean bean = (RegisterBean) result;
            // 与版本更新页同样比较：服务器版本号较新且仍在启动页时，停下提示更新
            if (bean.versionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode && !isFinishing()) {
                // Removing the queued exit first keeps the splash from closing underneath the
                // update dialog.
                handler.removeMessages(2);
                versionName = bean.versionName;
                updateContent = bean.description;
                apkUrl = bean.downloadUrl;
                handler.sendEmptyMessage(1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window features are requested before super.onCreate because Android rejects
        // requestWindowFeature once content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFailure(String apiId) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData() {
        startTime = System.currentTimeMillis();
        // The check answers asynchronously through onResult. The exit is queued straight after, so
        // a slow reply does not hold the splash past two seconds unless it reports an update.
        dataManager.checkAppVersion("check_version", this);

        scheduleEnter();
    }


    // 启动页至少停留2秒后再进入下一页
    private void scheduleEnter() {
        // Waits out whatever remains of two seconds since startTime. Called 500 ms after
        // startTime, it delays by 1500 ms; called 2500 ms after, it sends message 2 at once; at
        // exactly 2000 ms it takes the delayed path with a delay of zero.
        long now = System.currentTimeMillis();
        if (now - startTime > 2000) {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 2;
            handler.sendMessageDelayed(msg, 2000 - (now - startTime));
        }
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("最新版本:" + versionName);
        builder.setMessage(updateContent);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadApk();
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                scheduleEnter();
            }
        });
        // Cancelling the dialog, for example with a back press, continues exactly like the
        // negative button.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                scheduleEnter();
            }
        });
        builder.show();
    }


    private void downloadApk() {
        // Without mounted external storage there is nowhere to save the package, so the flow falls
        // back to scheduleEnter.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            OkHttpUtils
                    .get()
                    .tag(logTag)
                    .url(apkUrl)
                    .build()
                    .execute(
                            new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "tuangou.apk") {

                                @Override
                                public void onResponse(File response) {
                                    progressDialog.dismiss();
                                    installApk(response);
                                }

                                @Override
                                public void onBefore(Request request) {
                                    super.onBefore(request);
                                    showDownloadProgress();
                                }

                                @Override
                                public void inProgress(float progress, long total) {
                                    // Progress is treated as a 0–1 fraction against a dialog
                                    // maximum of 100: 0.375 becomes 37.5, which the int cast
                                    // truncates to 37.
                                    progressDialog.setProgress((int) (100 * progress));
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    progressDialog.dismiss();
                                    AppUtils.showToast("下载失败");
                                    // After a failed download the user is sent on to the next page
                                    // rather than left on the splash.
                                    scheduleEnter();
                                }

                                public void installApk(File file) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // ACTION_VIEW with the package-archive MIME type hands the
                                    // file to the system installer. It is started for a result so
                                    // that onActivityResult runs when the installer returns.
                                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                    startActivityForResult(intent, 0);
                                }
                            });
        } else {
            scheduleEnter();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the installer reports, including cancellation, the splash moves on.
        enterNextPage();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showDownloadProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("下载进度");
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void enterNextPage() {
        // The enter_guide preference picks the destination: true opens MainActivity, and false or
        // unset opens GuideActivity. finish removes the splash from the back stack.
        boolean isEnter = sharedPrefs.getBoolean("enter_guide", false);
        if (isEnter) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, GuideActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every queued message stops a delayed message 1 or 2 from firing after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected int getCustomStatusColor() {
        return R.color.transparent;
    }

}
