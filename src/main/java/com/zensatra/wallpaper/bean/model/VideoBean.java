/*
 * Thumbnail and resource URLs of one video, filled by Gson with no setters.
 */
package com.zensatra.wallpaper.bean.model;

public class VideoBean {
    private String thumbUrl;
    private String resourceUrl;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }
}
