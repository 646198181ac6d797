/*
 * Gives the list library's load-more footer its layout and the ids of the loading and end views
 * that it switches between.
 */
package com.zensatra.wallpaper.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zensatra.wallpaper.R;

/**
 * 加载更多的底部视图
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
