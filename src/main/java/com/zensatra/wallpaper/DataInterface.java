/*
 * Holds the server base address, the update-check URL built from it, and the main module's URL
 * with the names of its two calls.
 */
package com.zensatra.wallpaper;

public class DataInterface {
    //服务器地址：本机上的替身服务器（stubs/server）
    public static final String SERVER_URL = "http://localhost:8089";

    public static final String CHECK_UPDATE_URL = SERVER_URL + "/checkUpdate";

    public static class MainModule {
        public static final String ModuleName = SERVER_URL + "/main";
        //精选视频列表
        public static final String FIND_SELECTED_VIDEO = "findSelectedVideo";
        //app参数
        public static final String GET_APP_PARAMS = "getAppParams";
    }
}
