/*
 * Plays a chosen video full screen as a looping preview before it is set as the wallpaper, with
 * live controls for volume, stretch and double-tap pause. initData reads the type and path from
 * the intent and calls setMediaSource, which builds a player through createPlayer and prepares it
 * asynchronously; onPrepared then sizes the TextureView and starts playback. The Surface and the
 * player can appear in either order, so whichever comes second attaches to the other. Lifecycle
 * callbacks pause, resume and release the player, and the button hands the same type and path to
 * VideoWallPaperService.
 */
package com.zensatra.wallpaper.activity;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.SwitchCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.zensatra.wallpaper.R;
import com.zensatra.wallpaper.WallApplication;
import com.zensatra.wallpaper.service.VideoWallPaperService;
import com.zensatra.wallpaper.utils.IntentKey;
import com.zensatra.wallpaper.utils.MCache;
import com.zensatra.wallpaper.utils.Utils;

import java.io.IOException;

public class PreViewActivity extends BaseActivity {
    private TextureView textureView;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private TextView tvButton;
    private AppCompatSeekBar sbVolume;
    private SwitchCompat scScale, scDoubleClick;
    private ImageView ivClose;
    private String videoPath;
    /**
     * Set only by double taps; keeps onResume from restarting a video the user paused by hand.
     */
    private boolean isDoubleClickPause = false;
    /**
     * 0 plays videoPath directly as the data source, 1 plays it through the application's proxy
     * URL.
     */
    private int videoType = 0;//视频文件类型

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_preview);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    protected void initView() {
        textureView = findViewById(R.id.preview_videoview_textureview);
        tvButton = findViewById(R.id.preview_button);
        sbVolume = findViewById(R.id.setting_volume);
        scScale = findViewById(R.id.setting_scale);
        scDoubleClick = findViewById(R.id.setting_doubleclick_pause);
        ivClose = findViewById(R.id.preview_close);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // If the player already exists it gets the new Surface here; otherwise
                // createPlayer picks up mSurface when it runs.
                mSurface = new Surface(surfaceTexture);
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the TextureView release the SurfaceTexture itself, so only
                // the Surface wrapper is released here.
                mSurface.release();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles on the player's own state: a playing video pauses, a paused one starts.
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        isDoubleClickPause = true;
                        mMediaPlayer.pause();
                    } else {
                        isDoubleClickPause = false;
                        mMediaPlayer.start();
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });
    }

    private void measureTextureView(boolean isStretch) {
        // Video size is 0 until the source is prepared, so calls before onPrepared do nothing;
        // onPrepared calls setStretch, which runs this again.
        if (mMediaPlayer == null || mMediaPlayer.getVideoWidth() == 0 || mMediaPlayer.getVideoHeight() == 0)
            return;
        int videoWidth = mMediaPlayer.getVideoWidth();
        // Height-to-width ratio; a 1920x1080 landscape video gives 1080 / 1920 = 0.5625.
        float scale = (float) mMediaPlayer.getVideoHeight() / videoWidth;
        // The height always covers the screen plus the navigation bar, matching the translucent
        // navigation flag set in setContentView.
        int viewHeight = Utils.getScreenHeight(this) + getNavigationBarHeight();
        // Stretch fills the parent width; otherwise the aspect is kept: with viewHeight 2000 and
        // scale 0.5625 the width is 2000 / 0.5625 = 3555.5, cut to 3555 by the int cast, wider
        // than the screen.
        int viewWidth = isStretch ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (viewHeight / scale);
        ViewGroup.LayoutParams params = textureView.getLayoutParams();
        params.width = viewWidth;
        params.height = viewHeight;
        textureView.setLayoutParams(params);
    }

    private GestureDetector mGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The setting is read on every event, so flipping the switch takes effect at once without
        // rebuilding the detector.
        if (MCache.getDoubleClickPause()) {
            return mGestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void initData() {
        videoType = getIntent().getIntExtra(IntentKey.INTENT_VIDEO_TYPE, 0);
        // The stored volume runs from 0.0 to 1.0 and is shown on the bar as 0 to 100.
        sbVolume.setProgress((int) (MCache.getVolume() * 100));
        scScale.setChecked(MCache.getStretch());
        scDoubleClick.setChecked(MCache.getDoubleClickPause());
        videoPath = getIntent().getStringExtra(IntentKey.INTENT_VIDEO_PATH);
        setMediaSource(videoPath);
    }

    @Override
    protected void setListener() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wallpaper service gets the same type and path this preview played, and the
                // preview closes afterwards.
                VideoWallPaperService.startWallPaper(PreViewActivity.this, videoType, videoPath);
                finish();
            }
        });
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 50 is stored as 0.5, then applied to both channels of the current
                // player.
                MCache.setVolume((float) progress / 100);
                setVolume();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        scScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                MCache.setStretch(isChecked);
                setStretch();
            }
        });
        scDoubleClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                MCache.setDoubleClickPause(isChecked);
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the restart when the video was paused with a double tap before leaving.
        if (mMediaPlayer != null && !isDoubleClickPause) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (mMediaPlayer != null) {
            // Cleared to null after release so the null checks in the other methods skip the freed
            // player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private void setMediaSource(String videoPath) {
        createPlayer();
        try {
            if (videoType == 0) {
                mMediaPlayer.setDataSource(videoPath);
            } else if (videoType == 1) {
                // Type 1 plays through the proxy URL that WallApplication.getProxy builds for the
                // path.
                String proxyUrl = WallApplication.getProxy(this).getProxyUrl(videoPath);
                mMediaPlayer.setDataSource(proxyUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            mMediaPlayer.release();
            mMediaPlayer = null;
            return;
        }
        // Returns at once; onPrepared in createPlayer sizes the view and starts playback when
        // preparation ends.
        mMediaPlayer.prepareAsync();
    }

    private void createPlayer() {
        // Any earlier player is stopped and released before being replaced, so only one player is
        // ever held.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setDisplay(null);
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setStretch();
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call the completion listener after an error,
                // and that listener does nothing here.
                return false;
            }
        });
        // Looping keeps the preview playing, which is why the completion listener needs no restart
        // logic.
        mMediaPlayer.setLooping(true);
        // mSurface may still be null here; onSurfaceTextureAvailable attaches it later.
        mMediaPlayer.setSurface(mSurface);
        // Applies the stored volume before playback starts, so the preview begins at the saved
        // level.
        setVolume();
    }

    private void setVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(MCache.getVolume(), MCache.getVolume());
        }
    }

    private void setStretch() {
        if (mMediaPlayer != null) {
            // Reads the stored stretch flag, so both the switch and onPrepared size the view the
            // same way.
            measureTextureView(MCache.getStretch());
        }
    }
}
