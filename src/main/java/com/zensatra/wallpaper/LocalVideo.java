/*
 * Holds one row of the local video list: thumbnail and video file paths, a modification-time
 * string and an item type. A row whose type is 1 is a month header, which LocalVideoAdapter shows
 * as the year and month taken from modifyTime instead of showing a video.
 */
package com.zensatra.wallpaper;

/**
 * 本地视频，itemType为1时是月份标题
 */
public class LocalVideo {
    private String thumbPath;
    private String videoPath;
    private String modifyTime;
    private int itemType;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
