/*
 * Holds intent extra keys for passing a video path and type.
 */
package com.zensatra.wallpaper.utils;

public class IntentKey {
    //视频地址
    public static String INTENT_VIDEO_PATH = "intent_video_path";
    //视频类型
    public static String INTENT_VIDEO_TYPE = "intent_video_type";
}
