/*
 * Shows a short toast through the application Context, so callers need no Activity.
 */
package com.zensatra.wallpaper.utils;

import android.widget.Toast;

import com.zensatra.wallpaper.WallApplication;

public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(WallApplication.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
