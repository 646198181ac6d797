/*
 * Reads this app's own version name from the package manager through the application Context, and
 * returns an empty string if the lookup fails.
 */
package com.zensatra.wallpaper.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zensatra.wallpaper.WallApplication;

public class PhoneInfoUtil {

    /**
     * 应用的版本名
     */
    public static String getVersionName() {
        Context context = WallApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
