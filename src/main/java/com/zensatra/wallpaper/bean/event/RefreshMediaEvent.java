package com.zensatra.wallpaper.bean.event;

/**
 * 通知本地视频页重新扫描
 */
public class RefreshMediaEvent {
}
