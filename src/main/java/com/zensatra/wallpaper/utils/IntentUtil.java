/*
 * Launches the preview, web view and about screens with explicit intents, passing the video path
 * and type or the link as extras. Each call starts the activity straight from the given context
 * and sets no new-task flag, so the caller should normally be an Activity.
 */
package com.zensatra.wallpaper.utils;

import android.content.Context;
import android.content.Intent;

import com.zensatra.wallpaper.activity.AboutActivity;
import com.zensatra.wallpaper.activity.PreViewActivity;
import com.zensatra.wallpaper.activity.WebViewActivity;

public class IntentUtil {


    /**
     * The path and type travel under IntentKey constants, so whatever reads them must use those
     * same keys.
     */
    public static void toPreviewActivity(Context context, int type, String path) {
        Intent intent = new Intent(context,  PreViewActivity.class);
        intent.putExtra(IntentKey.INTENT_VIDEO_PATH,  path);
        intent.putExtra(IntentKey.INTENT_VIDEO_TYPE,  type);
        context.startActivity(intent);
    }

    public static void toWebViewActivity(Context context, String  url) {
        Intent intent = new Intent(context,  WebViewActivity.class);
        // The link is keyed by the literal "linkUrl" rather than an IntentKey constant.
        intent.putExtra("linkUrl",url);
        context.startActivity(intent);
    }
    public static void toAboutActivity(Context context) {
        Intent intent = new Intent(context,  AboutActivity.class);
        context.startActivity(intent);
    }

}
