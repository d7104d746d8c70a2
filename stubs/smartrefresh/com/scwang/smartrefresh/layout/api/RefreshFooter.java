// Stand-in for SmartRefreshLayout 1.x's RefreshFooter (com.scwang.smartrefresh). Load-more is done by the lists'
// own adapters in this project, so the stand-in layout keeps the footer its creator makes but never shows it.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();
}
