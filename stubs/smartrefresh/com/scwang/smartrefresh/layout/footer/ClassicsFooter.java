// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (com.scwang.smartrefresh): a "load more" row. The stand-in
// layout never shows footers (the lists load more through their adapters), so this is only what its creator makes.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setText("上拉加载更多");
        setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
    }

    /** Size in dp of the footer's arrow and spinner, which this text-only stand-in keeps but does not draw. */
    private float drawableSize = 20f;

    public ClassicsFooter setDrawableSize(float dp) {
        drawableSize = dp;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }
}
