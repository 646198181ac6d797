/*
 * Initializes Hawk storage at startup and keeps the application in a static field so helpers
 * without a Context can reach it, though getContext returns null until onCreate has run. It also
 * creates one HttpProxyCacheServer on first request and reuses it afterwards.
 */
package com.zensatra.wallpaper;

import android.app.Application;
import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.orhanobut.hawk.Hawk;

public class WallApplication extends Application {
    private static WallApplication instance;
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
    }

    /**
     * 应用的Context，给不传Context的工具类使用
     */
    public static Context getContext() {
        return instance;
    }

    /**
     * 视频缓存代理，整个应用只有一个
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        WallApplication app = (WallApplication) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
