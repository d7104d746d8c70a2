// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh), written from this
// project's call sites: what a refresh listener and a header creator get to work with.
package com.scwang.smartrefresh.layout.api;

import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    ViewGroup getLayout();

    /** Colour resource ids: the first is the header's background, the second its foreground (text, spinner). */
    RefreshLayout setPrimaryColorsId(int... colorIds);

    RefreshLayout setRefreshHeader(RefreshHeader header);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    void setEnableRefresh(boolean enabled);

    boolean isEnableRefresh();

    boolean isRefreshing();

    /** Starts a refresh as if the user had pulled: shows the header and calls the listener. */
    boolean autoRefresh();

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);
}
