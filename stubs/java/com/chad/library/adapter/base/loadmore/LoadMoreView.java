/*
 * Stand-in for com.chad.library.adapter.base.loadmore.LoadMoreView, which no registry serves
 * here: the load-more footer of BaseQuickAdapter, showing its loading or its end view.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        // In STATUS_DEFAULT the library hides both views. This stub shows the loading view for
        // every status except STATUS_END.
        holder.getView(getLoadingViewId()).setVisibility(loadMoreStatus == STATUS_END ? View.GONE : View.VISIBLE);
        holder.getView(getLoadEndViewId()).setVisibility(loadMoreStatus == STATUS_END ? View.VISIBLE : View.GONE);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadEndViewId();
}
