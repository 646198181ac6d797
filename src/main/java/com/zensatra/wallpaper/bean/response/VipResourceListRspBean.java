/*
 * Video list reply wrapped in a body holding a result code string and the VideoBean list; either
 * is null if missing from the JSON.
 */
package com.zensatra.wallpaper.bean.response;

import com.zensatra.wallpaper.bean.model.VideoBean;

import java.util.List;

public class VipResourceListRspBean {
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String code;
        private List<VideoBean> resources;

        public String getCode() {
            return code;
        }

        public List<VideoBean> getResources() {
            return resources;
        }
    }
}
