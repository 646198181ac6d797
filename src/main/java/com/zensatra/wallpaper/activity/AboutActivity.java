/*
 * Shows the app's version and offers two download buttons, each fetching an APK whose address
 * comes from MCache and installing it once the download finishes. DownLoadUtil.downLoadApk
 * receives the handler, and a message whose what is 9999 brings back the saved File, which starts
 * installProcess. On Android O and later the install needs the unknown-sources permission; without
 * it a dialog sends the user to system settings, and onActivityResult retries with the File kept
 * in installApkFile.
 */
package com.zensatra.wallpaper.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.wallpaper.R;
import com.zensatra.wallpaper.utils.DownLoadUtil;
import com.zensatra.wallpaper.utils.FileUtil;
import com.zensatra.wallpaper.utils.MCache;
import com.zensatra.wallpaper.utils.PhoneInfoUtil;

import java.io.File;
import java.io.IOException;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvVersionName;
    private CardView cardViewMoreApp;
    private Button downloadPlanApk;
    private Button downloadVideoApk;
    /**
     * Created in initData; getApkSavePath reads the download folder from it.
     */
    private FileUtil fileUtil;

    /**
     * Keeps the received File in installApkFile before installing, so the same file can be
     * installed again after the permission screen returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 9999) {
                installApkFile = (File) msg.obj;
                installProcess(installApkFile);
            }
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about);
    }


    @Override
    protected void initView() {
        tvVersionName = findViewById(R.id.about_versionname);
        cardViewMoreApp = findViewById(R.id.more_app);
        downloadPlanApk = findViewById(R.id.about_download_plan);
        downloadVideoApk = findViewById(R.id.about_download_freevideo);
    }

    @Override
    protected void initData() {
        fileUtil = new FileUtil();
        tvVersionName.setText("版本号:" + PhoneInfoUtil.getVersionName());
        if ("0".equals(MCache.getCheckSwitch())) {
        }
    }

    @Override
    protected void setListener() {
        downloadPlanApk.setOnClickListener(this);
        downloadVideoApk.setOnClickListener(this);
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("关于");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_download_plan:
                // TextUtils.isEmpty also treats null as empty, so a missing address makes the
                // click do nothing.
                if (!TextUtils.isEmpty(MCache.getPlanApkUrl())) {
                    // The file name is the text after the last "/", so an address ending in
                    // "/dir/plan.apk" gives "plan.apk"; with no "/" at all lastIndexOf is -1 and
                    // the whole string becomes the name.
                    String planApkName = MCache.getPlanApkUrl()
                            .substring(MCache.getPlanApkUrl().lastIndexOf("/") + 1);
                    DownLoadUtil.downLoadApk(this, handler, MCache.getPlanApkUrl(), getApkSavePath(planApkName));
                }
                break;
            case R.id.about_download_freevideo:
                if (!TextUtils.isEmpty(MCache.getFreeVideoApkUrl())) {
                    String freeVideoApkName = MCache.getFreeVideoApkUrl()
                            .substring(MCache.getFreeVideoApkUrl().lastIndexOf("/") + 1);
                    DownLoadUtil.downLoadApk(this, handler, MCache.getFreeVideoApkUrl(), getApkSavePath(freeVideoApkName));
                }
                break;
        }
    }
    /**
     * The last downloaded APK, kept so onActivityResult can call installProcess again; it stays
     * null until the handler receives a download.
     */
    private File installApkFile;

    private String getApkSavePath(String fileName) {
        // The folder path and name are joined directly, so getDownLoadPath must end with a
        // separator for the file to land inside the folder.
        File apkFile = new File(fileUtil.getDownLoadPath() + fileName);
        // Creates an empty file if none exists and leaves an existing one in place; a failed
        // create is only printed and the path is still returned.
        if (!apkFile.exists()) {
            try {
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return apkFile.getPath();
    }

    private void installProcess(File installApkFile) {
        boolean haveInstallPermission;
        // Below O no permission check is made and installApk is called straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .backgroundColorRes(R.color.colorPrimary)
                        .content("安装应用需要打开未知来源权限，请去设置中开启权限")
                        .contentColorRes(R.color.white)
                        .negativeText("取消")
                        .positiveText("确定")
                        .positiveColorRes(R.color.white)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startInstallPermissionSettingActivity();
                                }
                            }
                        }).show();

                // Returns without installing; the install only continues through onActivityResult
                // after the user comes back from settings.
                return;
            }
        }
        DownLoadUtil.installApk(this,installApkFile);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // 10086 is the request code onActivityResult matches before retrying.
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // installProcess checks the permission again, so if it is still off the dialog is shown
        // once more.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            installProcess(installApkFile);
        }
    }
}
