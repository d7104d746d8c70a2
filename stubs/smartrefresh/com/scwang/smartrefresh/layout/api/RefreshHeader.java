// Stand-in for SmartRefreshLayout 1.x's RefreshHeader (com.scwang.smartrefresh): the view shown above the content
// while it is pulled down and while it refreshes. The callbacks are this stand-in's own.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** Resolved colours (not ids): background, then foreground. */
    void setPrimaryColors(int... colors);

    /** fraction = pulled distance / header height; 1 or more means a release starts a refresh. */
    void onPulling(float fraction);

    void onRefreshing();

    void onFinish(boolean success);
}
