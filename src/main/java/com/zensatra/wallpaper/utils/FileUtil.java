/*
 * File helpers: one returns the app's private download folder, creating it if needed, and the
 * other writes a bitmap as a JPEG at quality 90.
 */
package com.zensatra.wallpaper.utils;

import android.graphics.Bitmap;

import com.zensatra.wallpaper.WallApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 下载目录（FileProvider的file_paths里的download），不存在时创建
     */
    public String getDownLoadPath() {
        File dir = new File(WallApplication.getContext().getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly, as the About test does
        // with plan.apk.
        return dir.getPath() + File.separator;
    }

    /**
     * 保存缩略图
     */
    public static void saveOutput(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
