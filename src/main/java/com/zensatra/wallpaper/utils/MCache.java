/*
 * Persists wallpaper playback settings and several URL strings in Hawk key-value storage, with one
 * static setter and getter per key. Hawk must be initialised before any call. Each getter supplies
 * a default when its key has never been written.
 */
package com.zensatra.wallpaper.utils;

import com.orhanobut.hawk.Hawk;

public class MCache {


    public static void saveVideoPath(String path) {
        // The key string is shared with getVideoPath, so renaming it on one side loses the stored
        // value.
        Hawk.put("wallpaper_path", path);
    }

    public static String getVideoPath()   {
        // This returns an empty string until a path has been saved.
        return Hawk.get("wallpaper_path", "");
    }

    public static void setSilence(boolean silence) {
        Hawk.put("wallpaper_silence", silence);
    }

    public static boolean getSilence() {
        // If nothing has been stored, playback is not silenced.
        return Hawk.get("wallpaper_silence",false);
    }


    public static void setVolume( float value) {
        // The value is stored as given, with no range check.
        Hawk.put("wallpaper_volume", value);
    }

    public static float getVolume() {
        // Volume reads as 0f until a value has been set.
        return Hawk.get("wallpaper_volume",0f);
    }


    public static void setStretch(boolean stretch) {
        Hawk.put("wallpaper_stretch", stretch);
    }

    public static boolean getStretch() {
        // Both stretch and double-click pause default to true when unset.
        return Hawk.get("wallpaper_stretch",true);
    }

    public static void setDoubleClickPause(boolean doubleClickPause) {
        Hawk.put("wallpaper_doubleClickPause", doubleClickPause);
    }
    public static boolean getDoubleClickPause () {
        return Hawk.get("wallpaper_doubleClickPause",true);
    }

    public static void setCheckSwitch(String s) {
        Hawk.put("checkSwitch", s);
    }

    public static String getCheckSwitch() {
        return  Hawk.get("checkSwitch","");
    }

    public static void setDownLoadVideoUrl(String s) {
        // The key string differs from the method name; values already saved live under this exact
        // key, so it must stay unchanged.
        Hawk.put("douinDownLoadVideoUrl", s);
    }

    public static String getDownLoadVideoUrl() {
        return  Hawk.get("douinDownLoadVideoUrl","");
    }

    public static void setPlanApkUrl(String s) {
        Hawk.put("planApkUrl", s);
    }

    public static String getPlanApkUrl() {
        return  Hawk.get("planApkUrl","");
    }
    public static void setFreeVideoApkUrl(String s) {
        Hawk.put("freeVideoApkUrl", s);
    }

    public static String getFreeVideoApkUrl() {
        return  Hawk.get("freeVideoApkUrl","");
    }


}
