/*
 * Update-check reply: the server's version name and where its APK can be downloaded.
 */
package com.zensatra.wallpaper.bean.response;

public class CheckUpdateData {
    //服务器上的版本
    private String versionName;
    private String apkUrl;

    public String getVersionName() {
        return versionName;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
