/*
 * Runs a live wallpaper that plays a looping video on the wallpaper surface through MediaPlayer,
 * and gives the rest of the app static helpers to set, switch, mute or stretch it. The helpers
 * store the video path in MCache, then either open the system live-wallpaper picker or, when this
 * service is already active, send a broadcast with action "action" and an int code. The engine's
 * receiver reads that code and reapplies the path, volume or scaling from MCache. The static video
 * type is shared between the helper call and the engine, which reads it when its surface is
 * created to play the path directly or through the application's proxy URL.
 */
package com.zensatra.wallpaper.service;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zensatra.wallpaper.WallApplication;
import com.zensatra.wallpaper.utils.MCache;
import com.zensatra.wallpaper.utils.ToastUtil;

import java.io.IOException;

public class VideoWallPaperService extends WallpaperService {

    /**
     * Compared with WallpaperInfo.getServiceName() to tell whether this service is the current
     * wallpaper, so it must equal this class's fully qualified name.
     */
    private static final String SERVICE_NAME = "com.zensatra.wallpaper.service.VideoWallPaperService";
    //视频类型 0：本地视频 1：网络视频
    private static int videoType = 0;

    @Override
    public Engine onCreateEngine() {
        // A new engine per call, so each wallpaper instance gets its own player, receiver and
        // gesture detector.
        return new VideoEngine();
    }


    /**
     * 设置动态壁纸
     *
     * @param videoType videoType 视频类型 0：本地视频 1：网络视频
     * @param videoPath 视频路径
     */
    public static void startWallPaper(Context context, int videoType, String videoPath) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        WallpaperInfo info = wpm.getWallpaperInfo();
        // Stored before either branch so an engine whose surface is created later uses it; the 257
        // broadcast path always loads the cached path directly.
        VideoWallPaperService.videoType = videoType;
        // When this service is already the wallpaper only the video needs swapping; otherwise the
        // picker must be opened for the user to confirm.
        if (info != null && SERVICE_NAME.equals(info.getServiceName())) {
            //动态壁纸已经启动
            changeVideo(context, videoPath);
            ToastUtil.showToast("设置成功");
        } else {
            //动态壁纸没有启动
            startNewWallpaper(context, videoPath);
        }
    }


    /**
     * 关闭当前动态壁纸
     */
    public static void closeWallpaper(Context context) {
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        try {
            // Resets to the system default wallpaper; an IOException is only logged.
            wpm.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动新的动态壁纸
     */
    private static void startNewWallpaper(Context context, String path) {
        // Saved first because the engine started by the picker reads the path from MCache in
        // onSurfaceCreated, not from this intent.
        MCache.saveVideoPath(path);
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // The component extra preselects this service in the system live-wallpaper chooser.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoWallPaperService.class));
        context.startActivity(intent);
    }

    /**
     * 在已经开启动态壁纸的情况下，切换视频。
     */
    private static void changeVideo(Context context, String path) {
        MCache.saveVideoPath(path);
        Intent intent = new Intent();
        intent.setAction("action");
        // Code 257 makes each running engine's receiver reload the video from MCache.
        intent.putExtra("broadcast_set_video_param", 257);
        context.sendBroadcast(intent);
    }

    /**
     * 通知动态壁纸设置静音或者还原
     */
    public static void setSilence(Context context, boolean mute) {
        Intent intent = new Intent();
        intent.setAction("action");
        // Both codes lead only to setVolume, which reads the silence flag from MCache, so that
        // flag must be saved before this call; the boolean here just picks the code.
        if (mute) {
            intent.putExtra("broadcast_set_video_param", 258);
        } else {
            intent.putExtra("broadcast_set_video_param", 259);
        }
        context.sendBroadcast(intent);
    }

    /**
     * 通知动态壁纸进行拉伸
     */
    public static void notifySetStretch(Context context) {
        Intent intent = new Intent();
        intent.setAction("action");
        // Code 260 makes the engine reapply the scaling mode from MCache's stretch flag.
        intent.putExtra("broadcast_set_video_param", 260);
        context.sendBroadcast(intent);
    }


    /**
     * One playback session per wallpaper surface, owning the MediaPlayer, the receiver for setting
     * broadcasts and the double-tap detector.
     */
    private class VideoEngine extends Engine {

        private MediaPlayer mPlayer;
        private BroadcastReceiver mReceiver;
        private GestureDetector mGestureDetector;
        /**
         * Last visibility reported by the system; read in onPrepared to decide whether to start
         * playing.
         */
        private boolean mVisible;

        /**
         * True only from onPrepared until the next setVideo or surface destruction;
         * onVisibilityChanged touches the player only while it is set.
         */
        private boolean isPapered = false;
        /**
         * Set by a double-tap pause so a later visibility change does not resume playback; cleared
         * when the video changes or a double tap resumes.
         */
        private boolean isDoubleClickPause = false;

        private VideoEngine() {
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // The detector only sees touches while the double-tap-pause setting in MCache is on.
            if (MCache.getDoubleClickPause()) mGestureDetector.onTouchEvent(event);
            super.onTouchEvent(event);
        }


        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("action");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra gives -1, which matches no case and is ignored.
                    int what = intent.getIntExtra("broadcast_set_video_param", -1);
                    switch (what) {
                        case 257:
                            // A new video starts unpaused, clearing any earlier double-tap pause.
                            isDoubleClickPause = false;
                            setVideo(MCache.getVideoPath());
                            break;
                        case 258:
                        case 259:
                            setVolume();
                            break;
                        case 260:
                            setStretch();
                            break;
                    }
                }
            };
            // Kept for the engine's lifetime and unregistered in onDestroy.
            registerReceiver(mReceiver, mFilter);
            mGestureDetector = new GestureDetector(VideoWallPaperService.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Toggles playback and returns true to consume the double tap, even when no
                    // player exists.
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            isDoubleClickPause = true;
                            mPlayer.pause();
                        } else {
                            isDoubleClickPause = false;
                            mPlayer.start();
                        }
                    }
                    return true;
                }


            });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            unregisterReceiver(mReceiver);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            // Before onPrepared the player is not started or paused here; the visibility is only
            // recorded, and onPrepared applies it through mVisible.
            if (isPapered) {
                if (visible && !isDoubleClickPause) {
                    mPlayer.start();
                } else {
                    mPlayer.pause();
                }
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Type 0 plays the cached path as is, type 1 plays the URL the application's proxy
            // returns for that path, and any other type loads nothing.
            if (videoType == 0) setVideo(MCache.getVideoPath());
            else if (videoType == 1)
                setVideo(WallApplication.getProxy(VideoWallPaperService.this).getProxyUrl(MCache.getVideoPath()));
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Cleared first so onVisibilityChanged stops using the player that is being released.
            isPapered = false;
            if (mPlayer == null) return;
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            mPlayer.release();
            // Nulled so setVolume, setStretch and the double-tap handler skip the released player.
            mPlayer = null;
        }

        /**
         * 设置视频
         */
        private void setVideo(String filePath) {
            // An empty or null path cannot be played, so the wallpaper is cleared instead.
            if (TextUtils.isEmpty(filePath)) {
                closeWallpaper(getApplicationContext());
                return;
            }

            // The old player is stopped, detached from the surface and released before a new one
            // is built, so only one player draws to the surface.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.setDisplay(null);
                mPlayer.release();
            }

            mPlayer = new MediaPlayer();
            // Not ready until onPrepared fires for the new player.
            isPapered = false;

            try {
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        isPapered = true;
                        // A preview plays at once; otherwise playback starts only if the wallpaper
                        // is visible now.
                        if (isPreview()) {
                            mp.start();
                        } else if (mVisible) {
                            mp.start();
                        }
                        // Scaling is applied once preparation finishes.
                        setStretch();
                    }
                });
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        //循环开关打开的时候，不会调用
                        closeWallpaper(getApplicationContext());
                    }
                });

                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        closeWallpaper(getApplicationContext());
                        return false;// false : onCompletion会被调用 ; true : onCompletion不会被调用 
                    }
                });
                mPlayer.setLooping(true); //是否循环播放
                // Volume is applied before preparation, from the MCache settings.
                setVolume();

                // The player renders into this engine's wallpaper surface.
                mPlayer.setSurface(getSurfaceHolder().getSurface());
                mPlayer.setDataSource(filePath);
                // Prepared asynchronously so the engine's thread is not blocked; playback begins
                // in onPrepared.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // A data source that cannot be opened clears the wallpaper.
                closeWallpaper(getApplicationContext());
            }
        }

        /**
         * 设置音量
         */
        private void setVolume() {
            if (mPlayer != null) {
                // With silence on, both channels get 0; with it off, the stored volume is used for
                // left and right alike.
                float volume = MCache.getSilence() ? 0f : MCache.getVolume();
                mPlayer.setVolume(volume, volume);
            }
        }

        /**
         * 设置是否拉伸
         */
        private void setStretch() {
            // Does nothing until a player exists; onPrepared calls it again for each new player.
            if (mPlayer != null) {
                if (MCache.getStretch()) {
                    mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);// 拉伸填充,变形
                } else {
                    mPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);// 默认不变形
                }
            }
        }

    }
}
