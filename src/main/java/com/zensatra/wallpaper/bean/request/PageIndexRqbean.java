/*
 * Request body carrying only the page number to fetch.
 */
package com.zensatra.wallpaper.bean.request;

public class PageIndexRqbean {
    private int pageIndex;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
