/*
 * Robolectric tests for MainActivity's local videos tab. A fake content provider under the media
 * authority serves video and thumbnail rows from a static list, newest first. A test can make each
 * query block on a latch or throw, and every video path also gets a frame the shadow media
 * retriever can return. The tests check four things: the month-grouped list, its rescan after a
 * RefreshMediaEvent, that a scan which fails or finishes after the screen is destroyed reaches no
 * RxJava global error handler, and that denying storage permission finishes the screen.
 */
package com.zensatra.wallpaper;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.yanzhenjie.permission.PermissionActivity;
import com.zensatra.wallpaper.activity.MainActivity;
import com.zensatra.wallpaper.activity.PreViewActivity;
import com.zensatra.wallpaper.adapter.LocalVideoAdapter;
import com.zensatra.wallpaper.bean.event.RefreshMediaEvent;
import com.zensatra.wallpaper.fragment.LocalFragment;
import com.zensatra.wallpaper.utils.IntentKey;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local tab lists the device's videos, which a fake MediaStore provider holds here. */
@RunWith(RobolectricTestRunner.class)
public class LocalFragmentTest {
    /** Rows of the "media" provider: id, path, date modified (s), thumbnail path or null. */
    private static final List<Object[]> videos = new ArrayList<>();
    /** When set, a query waits for it; when failing, a query throws. */
    private static CountDownLatch gate;
    private static boolean failing;

    /**
     * Answers both video queries and thumbnail queries from the static rows; insert, update and
     * delete change nothing.
     */
    public static class FakeMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                // Blocks the querying thread until the test counts the latch down, so a test can
                // destroy the screen while a scan is still pending.
                if (gate != null) gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (failing) throw new IllegalStateException("media store unavailable");
            // Values are placed by position, so they line up with the right columns only for the
            // column order the fragment's projection uses.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean thumbnails = uri.equals(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI);
            List<Object[]> rows = new ArrayList<>(videos);
            rows.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2])); // date_modified desc
            for (Object[] video : rows) {
                if (!thumbnails) {
                    cursor.addRow(new Object[]{video[0], video[1], 1000, video[2]});
                } else if (video[3] != null && selection.equals(MediaStore.Video.Thumbnails.VIDEO_ID + "=" + video[0])) {
                    cursor.addRow(new Object[]{video[3], video[0]});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the fake under the media authority, which MediaStore content URIs use, so the
        // fragment's queries reach it.
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        // The static rows, latch and failure flag outlive each test, so they are reset before
        // every one.
        videos.clear();
        gate = null;
        failing = false;
        // The three videos cover the three thumbnail cases: video 2's file exists, video 1 points
        // at a file that was never created, and video 3 has none.
        File existing = new File(app.getCacheDir(), "thumb2.jpg");
        assertTrue(existing.createNewFile());
        addVideo(1, 2024, Calendar.MARCH, 20, new File(app.getCacheDir(), "gone.jpg").getPath());
        addVideo(2, 2024, Calendar.FEBRUARY, 10, existing.getPath());
        addVideo(3, 2024, Calendar.MARCH, 5, null);
    }

    private static void addVideo(int id, int year, int month, int day, String thumbPath) {
        Calendar calendar = Calendar.getInstance();
        // MediaStore stores date_modified in seconds, hence the division by 1000 below.
        calendar.set(year, month, day, 12, 0);
        String path = "/sdcard/DCIM/video" + id + ".mp4";
        videos.add(new Object[]{id, path, calendar.getTimeInMillis() / 1000, thumbPath});
        // The frame lets the fragment produce a thumbnail for a video whose stored one is missing
        // or absent.
        ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    private MainActivity start() {
        // setup runs the activity through resume, so both fragments attach and the local scan
        // starts.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static List<LocalVideo> listed(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LocalFragment) {
                // Reads the fragment's private listData by reflection; a null list before any scan
                // result counts as empty.
                List<LocalVideo> list = ReflectionHelpers.getField(fragment, "listData");
                return list == null ? new ArrayList<LocalVideo>() : list;
            }
        }
        throw new AssertionError("no local tab");
    }

    @Test
    public void listsVideosNewestFirstUnderMonthHeadersAndRescansOnEvent() throws Exception {
        // Granting both storage permissions up front lets the scan run without the permission
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        // Five rows means two month headers and three videos.
        TestHost.waitFor(() -> listed(activity).size() == 5);
        List<LocalVideo> list = listed(activity);
        // Expected order: the later month's header, videos 1 and 3 newest first, then the earlier
        // month's header and video 2. Headers have no video path to check.
        int[] types = {1, 0, 0, 1, 0};
        String[] paths = {null, "/sdcard/DCIM/video1.mp4", "/sdcard/DCIM/video3.mp4", null, "/sdcard/DCIM/video2.mp4"};
        RecyclerView recyclerView = activity.findViewById(R.id.fragment_local_recyclerview);
        LocalVideoAdapter adapter = (LocalVideoAdapter) recyclerView.getAdapter();
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.get(i).getItemType());
            assertEquals(types[i] == 1 ? 3 : 1, adapter.getSpanSize(i));
            if (types[i] == 0) {
                assertEquals(paths[i], list.get(i).getVideoPath());
                // Every video must end with an existing thumbnail file, including video 3, which
                // had none in the store, and video 1, whose stored file was missing.
                assertTrue(new File(list.get(i).getThumbPath()).exists());
            }
        }
        // Video 1 keeps its stored path, so its new thumbnail was written at that path rather than
        // somewhere else.
        assertEquals(new File(app.getCacheDir(), "gone.jpg").getPath(), list.get(1).getThumbPath());

        // A video in a newer month adds a header at the top and puts the new video at position 1,
        // for seven rows in all.
        addVideo(4, 2024, Calendar.APRIL, 1, null);
        EventBus.getDefault().post(new RefreshMediaEvent());
        // Advances the main looper's clock by one second so rescan work posted there, delayed or
        // not, runs before the wait.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestHost.waitFor(() -> listed(activity).size() == 7);
        assertEquals("/sdcard/DCIM/video4.mp4", listed(activity).get(1).getVideoPath());

        // Clicking the first video row must open the preview screen with type 0 and that video's
        // path.
        recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra(IntentKey.INTENT_VIDEO_TYPE, -1));
        assertEquals("/sdcard/DCIM/video4.mp4", intent.getStringExtra(IntentKey.INTENT_VIDEO_PATH));
    }

    /** A scan that fails, or that ends after the screen has gone, reaches no global error handler. */
    @Test
    public void aScanThatFailsOrOutlivesTheScreenCrashesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects whatever RxJava would send to its global handler; the finally block restores
        // the default handler so later tests are unaffected.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            videos.clear();
            gate = new CountDownLatch(1);
            // First case: the screen is destroyed while its scan waits on the latch, then the
            // latch opens and the late result is delivered.
            ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
            left.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
            gate.countDown();
            deliverScan();

            // Second case: a fresh screen whose query throws once the latch opens.
            failing = true;
            gate = new CountDownLatch(1);
            start();
            gate.countDown();
            deliverScan();
            // An empty list means neither case reached the global handler.
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** Waits for the background scan to hand its result or error to the main thread, and runs it there. */
    private static void deliverScan() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls up to 500 times at 20 ms each, about ten seconds, until something is queued on the
        // main looper, then runs what is queued.
        for (int i = 0; i < 500 && main.isIdle(); i++) {
            Thread.sleep(20);
        }
        main.idle();
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        MainActivity activity = start();
        // Without granted permissions the screen first opens the permission library's activity.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Delivers a denial of both permissions straight to the permission activity.
        permissionActivity.onRequestPermissionsResult(500, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // The denial must end with MainActivity finishing.
        assertTrue(activity.isFinishing());
    }
}
