/*
 * App parameters from the server, copied by MainActivity into MCache: a check switch and download
 * URLs for two APKs and for videos.
 */
package com.zensatra.wallpaper.bean.response;

public class AppParamsRspBean {
    private String checkSwitch;
    private String planApkUrl;
    private String freeVideoApkUrl;
    private String downLoadVideoUrl;

    public String getCheckSwitch() {
        return checkSwitch;
    }

    public String getPlanApkUrl() {
        return planApkUrl;
    }

    public String getFreeVideoApkUrl() {
        return freeVideoApkUrl;
    }

    public String getDownLoadVideoUrl() {
        return downLoadVideoUrl;
    }
}
