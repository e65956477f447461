/*
 * Asks the server for the latest app version when the screen starts and compares its version code
 * with the installed one; if the server's code is higher, it shows the new version's name and
 * description and reveals the update button. Tapping the button downloads the package to llyg.apk
 * in the external storage root, through xUtils HttpUtils below API 23 and OkHttpUtils otherwise,
 * with a horizontal progress dialog. A finished file goes to the system installer only when its
 * package name and signatures match this app. apkUrl, progressDialog and the two download handles
 * are shared by the version reply, the download callbacks and onDestroy, which cancels a running
 * download.
 */
package com.landedex.group.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.landedex.group.R;
import com.landedex.group.base.BaseActivity;
import com.landedex.group.network.NetworkUtils;
import com.landedex.group.util.AppUtils;
import com.landedex.group.entity.RegisterBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Request;

public class CheckVersionActivity extends BaseActivity {
    @Bind(R.id.version_name)
    TextView versionName;
    @Bind(R.id.version_des)
    TextView versionDes;
    @Bind(R.id.btn_updata)
    Button btnUpdate;
    /**
     * Set only in onResult when the server reports a newer version, which is also the only time
     * the update button is made visible; until then it is null.
     */
    private String apkUrl;
    /**
     * Tags the OkHttp download so that onDestroy can cancel it by this value.
     */
    private final String tag = "CheckVersionActivity";
    private HttpUtils httpUtils;
    /**
     * Assigned only on the HttpUtils path (API below 23), so onDestroy cancels through it only
     * when that path ran.
     */
    private HttpHandler<File> downloadHandler;
    /**
     * Replaced with a new dialog at the start of each download and used by every progress and
     * completion callback.
     */
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_version;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        setTitleText("版本更新");
        // The reply arrives in onResult or onFailure under the id "check_version"; both hide the
        // loading indicator started below.
        dataManager.checkAppVersion("check_version", this);

        showLoading();
    }

    @OnClick(R.id.btn_updata)
    public void onClick(){
        downloadApk();
    }

    /**
     * Returns -1 if the package lookup throws, so any server version code of 0 or more then counts
     * as newer.
     */
    private int getVersionCode() {
        //获取版本号
        PackageManager pm = getPackageManager();
        int versionCode = -1;
        try {
            versionCode = pm.getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns an empty string if the package lookup throws.
     */
    private String getVersionName() {
        //获取版本号
        PackageManager pm = getPackageManager();
        String name = "";
        try {
            name = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private void downloadApk() {

        // The APK is written to external storage, so nothing is attempted unless that storage is
        // mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                AppUtils.showToast("手机没有网络");
                return;
            }
            // Both branches write to the same file name in the external storage root; only the
            // HTTP library and the shape of the callbacks differ.
            if (Build.VERSION.SDK_INT < 23) {
                if (httpUtils == null) {
                    httpUtils = new HttpUtils();
                }
                String path = Environment.getExternalStorageDirectory() + "/llyg.apk";
                downloadHandler = httpUtils.download(apkUrl, path, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        super.onLoading(total, current, isUploading);
                        // Turns bytes into a percent, e.g. current 512 of total 2048 gives 51200 /
                        // 2048 = 25.
                        progressDialog.setProgress((int) ((current * 100) / total));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        //apk下载成功，进行安装
                        progressDialog.cancel();
                        // The downloaded file must pass the package-name and signature check
                        // before the installer is offered; otherwise only a failure toast is
                        // shown.
                        if (!isSignedLikeThisApp(responseInfo.result)) {
                            AppUtils.showToast("下载失败");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The intent is started with FLAG_ACTIVITY_NEW_TASK, so the installer
                        // opens in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(responseInfo.result), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        AppUtils.showToast("下载失败");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                });
            } else {
                // The tag set here is the one onDestroy passes to cancelTag; FileCallBack saves
                // the body under llyg.apk in the storage root.
                OkHttpUtils.get()
                        .tag(tag)
                        .url(apkUrl)
                        .build()
                        .execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), "llyg.apk") {

                            @Override
                            public void onResponse(File response) {
                                installApk(response);
                            }

                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                showProgressDialog();
                            }

                            @Override
                            public void inProgress(float progress, long total) {
                                // progress arrives as a fraction from 0 to 1 and goes through its
                                // plain decimal text before being scaled, e.g. 0.375 becomes 37
                                // after the int cast; any exception here leaves the bar as it was.
                                try {
                                    BigDecimal bigDecimal = new BigDecimal(progress);
                                    String plainText = bigDecimal.toPlainString();
                                    float fraction = Float.parseFloat(plainText);
                                    progressDialog.setProgress((int) (fraction * 100));
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                AppUtils.showToast("下载失败");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }

                            // Closes the dialog and then runs the same check and install step as
                            // the HttpUtils onSuccess callback.
                            public void installApk(File file) {
                                //apk下载成功，进行安装
                                progressDialog.cancel();
                                if (!isSignedLikeThisApp(file)) {
                                    AppUtils.showToast("下载失败");
                                    return;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                startActivity(intent);
                            }
                        });
            }
        } else {
            AppUtils.showToast("请插入SD卡");
        }
    }

    /**
     * Cancels through both download mechanisms, since either one may be the active one. The
     * progress dialog exists only once a download has started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from cancelling is swallowed, so the cleanup below still runs; the
            // toast shows whenever a progress dialog has been created on either path.
            OkHttpUtils.getInstance().cancelTag(tag);
            if (progressDialog != null) {
                AppUtils.showToast("取消下载！");
            }
        } catch (Exception e) {
        }


        // Only the HttpUtils path sets this handle, so on that path a second toast can follow the
        // one above.
        if (downloadHandler != null) {
            downloadHandler.cancel();
            AppUtils.showToast("取消下载！");
        }
    }

    /**
     * Returns true only for a regular file that parses as an APK with this app's package name and
     * whose signature array equals the installed app's; a null or missing file, an unparsable
     * archive or any exception gives false.
     */
    private boolean isSignedLikeThisApp(File file) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Arrays.equals needs the same length and the same Signature at each index, and an
            // installed list that is empty or null is rejected outright.
            return installed != null && installed.length > 0
                    && archive.signatures != null && Arrays.equals(installed, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a new horizontal dialog with a range of 0 to 100, which is the range both progress
     * callbacks write into; Back can dismiss it, and no cancel listener is set here.
     */
    private void showProgressDialog() {
        //创建对话框
        progressDialog = new ProgressDialog(this);
        //设置进度条样式为水平样式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        //设置标题
        progressDialog.setTitle("下载进度");
        //设置最大值
        progressDialog.setMax(100);
        //设置是否为不明确的状态
        progressDialog.setIndeterminate(false);
        //设置是否可以通过点击Back键取消
        progressDialog.setCancelable(true);
        //显示对话框
        progressDialog.show();
    }


    /**
     * Compares the server's version code with the installed one, e.g. installed 12 and server 13
     * shows the new name and description and stores the download URL; a server code of 12 or lower
     * shows the current version name instead.
     */
    @Override
    public void onResult(Object result, String reqID) {
        if ("check_version".equals(reqID)) {
            if (result != null) {
                RegisterBean bean = (RegisterBean) result;
                if (bean.versionCode > getVersionCode()) {
                    versionName.setText("发现最新版本：" + bean.versionName);
                    versionDes.setText("更新描述：" + bean.description);
                    btnUpdate.setVisibility(View.VISIBLE);
                    versionDes.setVisibility(View.VISIBLE);
                    apkUrl = bean.downloadUrl;
                } else {
                    versionName.setText("当前已是最新版本：" + getVersionName());
                }
            }
            // Runs even when result is null, so the loading indicator is hidden after every
            // "check_version" reply.
            hideLoading();
        }
    }

    /**
     * A failed check shows a "server busy" toast and ends the loading indicator; the update button
     * stays hidden.
     */
    @Override
    public void onFailure(String reqID) {
        if ("check_version".equals(reqID)) {
            AppUtils.showToast("服务器繁忙");
            hideLoading();
        }
    }
}
