/*
 * Robolectric tests of PreViewActivity and of the engine of VideoWallPaperService, with playback
 * handled by ShadowMediaPlayer. setUp registers both video paths as known media. preview() opens
 * the preview with the same Intent IntentUtil builds for the app, and runningEngine() drives an
 * engine through the lifecycle calls the system would make. Private MediaPlayer fields are read by
 * reflection after the looper idles. MCache carries the volume and the video path between the
 * preview, the settings screen and the engine.
 */
package com.zensatra.wallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.SwitchCompat;
import android.widget.SeekBar;

import com.zensatra.wallpaper.activity.PreViewActivity;
import com.zensatra.wallpaper.service.VideoWallPaperService;
import com.zensatra.wallpaper.utils.IntentUtil;
import com.zensatra.wallpaper.utils.MCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview, the live wallpaper's engine and its settings. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * Neither path is read. ShadowMediaPlayer only looks them up among the media registered in
     * setUp, so no file or server is needed.
     */
    private static final String LOCAL = "/sdcard/DCIM/local.mp4";
    private static final String NETWORK = "http://localhost:8089/files/video2.mp4";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String path : new String[]{LOCAL, NETWORK}) {
            // MediaInfo(5000, 0) is 5000 ms of media with no preparation delay. ShadowMediaPlayer
            // rejects setDataSource for a source that has neither media info nor an exception
            // registered.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    private PreViewActivity preview(int type, String path) {
        // A plain host Activity starts the preview through IntentUtil. The recorded Intent then
        // builds PreViewActivity, so the extras are exactly those IntentUtil sets.
        Activity host = Robolectric.setupActivity(Activity.class);
        IntentUtil.toPreviewActivity(host, type, path);
        return Robolectric.buildActivity(PreViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static ShadowMediaPlayer player(Object owner, String field) {
        // Idling first lets any work posted to the main thread, such as preparing or starting the
        // player, run before the state is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(ReflectionHelpers.<MediaPlayer>getField(owner, field));
    }

    @Test
    public void previewPlaysLoopingSetsVolumeAndOpensTheWallpaperChooser() {
        PreViewActivity activity = preview(0, LOCAL);
        ShadowMediaPlayer player = player(activity, "mMediaPlayer");
        assertEquals(DataSource.toDataSource(LOCAL), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(activity, "mMediaPlayer").isLooping());

        ((SeekBar) activity.findViewById(R.id.setting_volume)).setProgress(40);
        // Progress 40 gives volume 0.4, both in MCache and on the playing player, so progress is
        // taken as hundredths.
        assertEquals(0.4f, MCache.getVolume(), 0.001f);
        assertEquals(0.4f, player.getLeftVolume(), 0.001f);

        activity.findViewById(R.id.preview_button).performClick();
        // The button opens the system live-wallpaper chooser with this app's service preselected.
        // It saves the path in MCache for the engine and finishes the preview.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, VideoWallPaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(LOCAL, MCache.getVideoPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineFollowsTheSettingsAndSwitchesVideoWhenAlreadySet() throws Exception {
        // 0.5 is saved before anything plays. It is the level the engine returns to when the
        // silence switch is cleared below.
        MCache.setVolume(0.5f);
        PreViewActivity activity = preview(1, NETWORK);
        assertEquals(DataSource.toDataSource(NETWORK), player(activity, "mMediaPlayer").getDataSource());
        activity.findViewById(R.id.preview_button).performClick();
        // The chooser is not followed, so the engine is built by hand. It plays NETWORK because
        // that is the path the click saved in MCache.
        WallpaperService.Engine engine = runningEngine();
        ShadowMediaPlayer player = player(engine, "mPlayer");
        assertEquals(DataSource.toDataSource(NETWORK), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Hiding pauses the player and showing it again resumes it.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        // The settings screen's silence switch mutes the running wallpaper, and unmutes it.
        SwitchCompat silence = Robolectric.setupActivity(WallPaperSettingsActivity.class).findViewById(R.id.setting_volume);
        silence.setChecked(true);
        // The tolerance is zero: the engine applies 0 when muted and the saved 0.5 unchanged when
        // unmuted. The player is fetched again after each change.
        assertEquals(0f, player(engine, "mPlayer").getLeftVolume(), 0f);
        silence.setChecked(false);
        assertEquals(0.5f, player(engine, "mPlayer").getLeftVolume(), 0f);

        // With this wallpaper set, a new video goes to the running engine.
        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
        // The permission is granted first because setWallpaperComponent needs it. Afterwards the
        // app sees its own service as the current wallpaper.
        WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, VideoWallPaperService.class));
        preview(0, LOCAL).findViewById(R.id.preview_button).performClick();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The engine built earlier now plays LOCAL, so the new path reached the running engine
        // without a new one being created.
        assertEquals(DataSource.toDataSource(LOCAL), player(engine, "mPlayer").getDataSource());

        // Once the surface is gone, the engine's visibility still changes.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        // The test passes as long as this call does not throw after the surface is destroyed.
        engine.onVisibilityChanged(false);
    }

    /** The engine clears the wallpaper on an empty path (the host records no clear()), without a crash. */
    @Test
    public void anEmptyPathPlaysNothing() throws Exception {
        MCache.saveVideoPath("");
        WallpaperService.Engine engine = runningEngine();
        // No player is made for the empty path. The surface teardown below must cope with a null
        // player.
        assertNull(ReflectionHelpers.getField(engine, "mPlayer"));
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
    }

    /** A video that can't be opened leaves the preview open, with nothing playing. */
    @Test
    public void previewOfAVideoThatCannotBeOpened() {
        String missing = "/sdcard/DCIM/missing.mp4";
        // addException makes setDataSource on this path throw the given IOException, as opening a
        // missing file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("no such file"));
        PreViewActivity activity = preview(0, missing);
        assertFalse(activity.isFinishing());
        assertNull(ReflectionHelpers.getField(activity, "mMediaPlayer"));
    }

    /** Creates the engine as the system does once the wallpaper is chosen, with its surface. */
    private WallpaperService.Engine runningEngine() throws Exception {
        // setupService creates the service first, so onCreateEngine runs on a created service.
        VideoWallPaperService service = Robolectric.setupService(VideoWallPaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // The system attaches each engine; isPreview() reads what it attached.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance builds the wrapper without running its constructor, which would need a
        // system connection. Every field keeps its default value, so isPreview() reads false and
        // the engine runs as the set wallpaper, not as a preview.
        Object attached = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null),
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", attached);
        // Calls follow the system's order: onCreate, then visible, then surface created.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        return engine;
    }
}
