/*
 * Robolectric test of MainActivity's first launch. setUp starts the local HTTP server through
 * TestHost and grants the storage permissions before any activity is built, so the requests the
 * activity makes on start get answers. The test checks the ViewPager's two tabs, then waits until
 * the app parameters fetched from the server reach MCache and prints them. Finally it checks that
 * the about menu item starts AboutActivity.
 */
package com.zensatra.wallpaper;

import android.Manifest;
import android.app.Application;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.zensatra.wallpaper.activity.AboutActivity;
import com.zensatra.wallpaper.activity.MainActivity;
import com.zensatra.wallpaper.utils.MCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen. Its output is what the start screen shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startServer();
        // Robolectric reports runtime permissions as denied until they are granted, so both
        // storage permissions are granted on the application's shadow before the activity starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void startShowsBothTabsStoresAppParamsAndOpensAbout() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("精选", pager.getAdapter().getPageTitle(0));
        assertEquals("本地", pager.getAdapter().getPageTitle(1));

        // The parameters arrive off the main thread. waitFor idles the main looper until the plan
        // APK URL is non-empty, and only then are the other three values read. Those asserts hold
        // only if the app stores the other values no later than the plan URL.
        TestHost.waitFor(() -> !TextUtils.isEmpty(MCache.getPlanApkUrl()));
        assertEquals("1", MCache.getCheckSwitch());
        // Host and port come from the request's Host header, because the server expands a value
        // starting with "/" into a full URL; 8089 is StubServer.PORT.
        assertEquals("http://localhost:8089/files/plan.apk", MCache.getPlanApkUrl());
        assertEquals("http://localhost:8089/files/freevideo.apk", MCache.getFreeVideoApkUrl());
        assertEquals("http://localhost:8089/files/download.html", MCache.getDownLoadVideoUrl());
        System.out.println("start screen: " + activity.getTitle() + ", tabs: " + pager.getAdapter().getPageTitle(0)
                + " | " + pager.getAdapter().getPageTitle(1) + "; app params: checkSwitch=" + MCache.getCheckSwitch()
                + " planApkUrl=" + MCache.getPlanApkUrl() + " freeVideoApkUrl=" + MCache.getFreeVideoApkUrl()
                + " downLoadVideoUrl=" + MCache.getDownLoadVideoUrl());

        // clickMenuItem is true only if the activity handled the item. The Intent it starts is
        // recorded by the shadow, not launched, and getNextStartedActivity takes it from there.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
