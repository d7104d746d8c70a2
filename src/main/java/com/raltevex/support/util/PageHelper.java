/*
 * Tracks page numbers for paged loading. Each getNextPage call hands out the next page number and
 * records it as the current one. refresh and setStartPage rewind to the start page, and
 * setPrevious steps back one page. It also holds the page size, 20 by default, and the last data
 * list set by the caller.
 */
package com.raltevex.support.util;

import java.util.List;

public class PageHelper<T> {
    private static final String TAG = "PagerHelper";
    private List<T> data;
    private int currentPage;
    private int startPage=1;
    private int nextPage = startPage;
    private int pageSize = 20;

    private PageHelper() {
    }

    public static <T> PageHelper<T> getInstance() {
        return new PageHelper<>();
    }

    /**
     * 当前加载页
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 下一页
     */
    public int getNextPage() {
        // This is a post-increment: with startPage 1, the first call returns 1 and leaves nextPage
        // at 2.
        currentPage = nextPage++;
        return currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public List<T> getData() {
        return data;
    }

    /**
     * 设置本次请求的数据
     */
    public void setData(List<T> data) {
        this.data = data;
    }

    /**
     * 重置页码，准备获取第一页
     */
    public void refresh() {
        // currentPage also becomes startPage here, before any page is fetched.
        currentPage =nextPage= startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
        // Also resets nextPage, so calling this mid-paging restarts at the new start page;
        // currentPage is left unchanged.
        nextPage=startPage;
    }

    public int getStartPage() {
        return startPage;
    }



    // 回退一页
    public void setPrevious() {
        // This is a pre-decrement: after getNextPage returned 3 (nextPage 4), this sets both to 3,
        // so the next getNextPage returns 3 again.
        currentPage = --nextPage;
    }

}
