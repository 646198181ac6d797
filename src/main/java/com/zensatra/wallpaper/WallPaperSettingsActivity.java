/*
 * Shows three switches for the video wallpaper's sound, stretch and double-tap-pause options,
 * loading their state from MCache and writing each change back to it. Sound and stretch changes
 * are also sent to VideoWallPaperService at once, so a running wallpaper can react without being
 * set again.
 */
package com.zensatra.wallpaper;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.zensatra.wallpaper.activity.BaseActivity;
import com.zensatra.wallpaper.service.VideoWallPaperService;
import com.zensatra.wallpaper.utils.MCache;

/**
 * 壁纸设置页面
 */

public class WallPaperSettingsActivity extends BaseActivity {
    private SwitchCompat scSilence, scScale, scDoubleClick;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_wallpager_setting);
    }

    @Override
    protected void initView() {
        scSilence = findViewById(R.id.setting_volume);
        scScale = findViewById(R.id.setting_scale);
        scDoubleClick = findViewById(R.id.setting_doubleclick_pause);
    }

    @Override
    protected void initData() {
        // Switch states come from MCache, so they show whatever was last saved here or in the
        // preview screen, which writes the same stretch and double-tap keys.
        scSilence.setChecked(MCache.getSilence());
        scScale.setChecked(MCache.getStretch());
        scDoubleClick.setChecked(MCache.getDoubleClickPause());
    }

    @Override
    protected void setListener() {
        scSilence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stored first so the choice persists, then passed to the service together with
                // the new flag.
                MCache.setSilence(isChecked);
                VideoWallPaperService.setSilence(WallPaperSettingsActivity.this, isChecked);
            }
        });
        scScale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Saved before the notify call because that call passes no value along with it.
                MCache.setStretch(isChecked);
                VideoWallPaperService.notifySetStretch(WallPaperSettingsActivity.this);
            }
        });

        scDoubleClick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only stored, with no service call; the preview screen reads this flag again on
                // every touch event.
                MCache.setDoubleClickPause(isChecked);
            }
        });
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
        actionBar.setTitle("壁纸设置");
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
