/*
 * Robolectric tests for the About screen's APK download buttons and for the web page screen. Each
 * test first starts the local test server through TestHost. The first test checks that a download
 * click with a stored URL saves the file and shows a dialog, and that a second click, once install
 * permission is granted, sends an install intent. The other tests check that a click with no
 * stored URL does nothing and that the web screen loads the URL passed to it.
 */
package com.zensatra.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.wallpaper.activity.AboutActivity;
import com.zensatra.wallpaper.activity.WebViewActivity;
import com.zensatra.wallpaper.utils.FileUtil;
import com.zensatra.wallpaper.utils.IntentUtil;
import com.zensatra.wallpaper.utils.MCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The about screen's APK downloads, and the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        activity = Robolectric.setupActivity(AboutActivity.class);
    }

    @Test
    public void downloadsTheApkThenAsksForTheInstallPermissionOrInstalls() throws Exception {
        assertEquals("版本号:1.0", ((TextView) activity.findViewById(R.id.about_versionname)).getText().toString());
        MCache.setPlanApkUrl("http://localhost:8089/files/plan.apk");
        activity.findViewById(R.id.about_download_plan).performClick();
        // The dialog appears once the download has finished and install permission is still
        // missing, so the file can be checked right after.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        File apk = new File(new FileUtil().getDownLoadPath() + "plan.apk");
        // The saved APK must match the file the test server serves, byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/plan.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        // With permission granted, the second click installs instead of asking; the screen
        // finishing is the signal that the intent went out.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.findViewById(R.id.about_download_plan).performClick();
        TestHost.waitFor(activity::isFinishing);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The data URI must come from the app's FileProvider, since a private file cannot be
        // shared by plain file path.
        assertEquals("com.zensatra.wallpaper.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void withNoStoredUrlNothingStarts() {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.about_download_freevideo).performClick();
        // The same latest dialog before and after the click means the click opened none.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webPageScreenLoadsItsUrl() {
        Activity host = Robolectric.setupActivity(Activity.class);
        IntentUtil.toWebViewActivity(host, "http://localhost:8089/files/download.html");
        // Builds the web screen from the intent that IntentUtil actually started, so the linkUrl
        // extra travels the real way.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("http://localhost:8089/files/download.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
