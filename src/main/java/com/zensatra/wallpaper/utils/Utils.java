/*
 * Small helpers: screen width and height in pixels from the display metrics, a null-safe file
 * existence check, and a video frame taken as a thumbnail bitmap.
 */
package com.zensatra.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

public class Utils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean fileIsExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 取视频的一帧作为缩略图，取不到时为null
     */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no argument, getFrameAtTime returns a representative frame of the platform's
            // choosing. A path that cannot be read throws a RuntimeException, which yields null.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Runs whether the frame was read or not, so the retriever is released on every path.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
