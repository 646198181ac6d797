/*
 * Stand-in for com.danikula.videocache.HttpProxyCacheServer, which no registry serves here. No
 * caching proxy is rebuilt: getProxyUrl hands back the URL itself, which the player plays
 * directly.
 */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    /**
     * The Context is ignored. The library's constructor starts its caching proxy on a local port.
     */
    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
