/*
 * Main screen with a view pager of two tabs, selected videos and local videos, and an About menu
 * entry. During initData it also asks the server for app parameters and copies them into MCache
 * for other screens, such as the About screen's download links. On failure it only logs, so values
 * already in MCache stay as they were.
 */
package com.zensatra.wallpaper.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.zensatra.wallpaper.R;
import com.zensatra.wallpaper.bean.response.AppParamsRspBean;
import com.zensatra.wallpaper.fragment.LocalFragment;
import com.zensatra.wallpaper.fragment.SelectedFragment;
import com.zensatra.wallpaper.netdao.NetDao;
import com.zensatra.wallpaper.utils.IntentUtil;
import com.zensatra.wallpaper.utils.Logger;
import com.zensatra.wallpaper.utils.MCache;

/**
 * 首页：精选视频和本地视频两个页签
 */
public class MainActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.main_viewpager);
    }

    @Override
    protected void initData() {
        // The fragments are built once here, and the adapter hands back these same instances. The
        // pager therefore always has exactly two pages, and titles match fragments by index.
        final Fragment[] fragments = {new SelectedFragment(), new LocalFragment()};
        final String[] titles = {getString(R.string.tab_selected), getString(R.string.tab_local)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        // The anonymous listener holds a reference to this activity until NetDao calls it back.
        NetDao.getAppParams(this, new NetDao.OnAppParamsListener() {
            @Override
            public void onSuccess(AppParamsRspBean data) {
                MCache.setCheckSwitch(data.getCheckSwitch());
                MCache.setPlanApkUrl(data.getPlanApkUrl());
                MCache.setFreeVideoApkUrl(data.getFreeVideoApkUrl());
                MCache.setDownLoadVideoUrl(data.getDownLoadVideoUrl());
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                Logger.e("MainActivity", "getAppParams failed: " + errorCode + " " + msg);
            }
        });
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void settingActionBar(ActionBar actionBar) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles only the About item and passes everything else to BaseActivity, which finishes
        // the screen when the home button is pressed.
        if (item.getItemId() == R.id.menu_about) {
            IntentUtil.toAboutActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
