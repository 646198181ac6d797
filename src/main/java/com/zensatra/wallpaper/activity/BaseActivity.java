/*
 * Fixes the order of screen setup for every subclass: onCreate sets the layout, finds views, loads
 * data, attaches listeners, then configures the action bar. Because of this order, initData and
 * setListener can use views found in initView. The class also makes the toolbar's home button
 * finish the screen, and reads the system navigation bar height.
 */
package com.zensatra.wallpaper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initView();
        initData();
        setListener();
        settingActionBar(getSupportActionBar());
    }

    protected abstract void setContentView();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    protected abstract void settingActionBar(ActionBar actionBar);

    /**
     * 导航栏高度
     */
    public int getNavigationBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // An identifier of 0 means the platform defines no navigation_bar_height dimension, so the
        // height reported is 0.
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
