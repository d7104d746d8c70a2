// Stand-in for YImagePicker's WXFolderItemView (com.ypx.imagepicker.views.wx): the folder row with a coloured
// indicator marking the folder shown.
package com.ypx.imagepicker.views.wx;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.ypx.imagepicker.views.base.PickerFolderItemView;

public class WXFolderItemView extends PickerFolderItemView {

    private final View indicator;

    public WXFolderItemView(Context context) {
        super(context);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        indicator = new View(context);
        indicator.setBackgroundColor(Color.GREEN);
        addView(indicator, new LayoutParams(10 * dp, 10 * dp));
    }

    public void setIndicatorColor(int color) {
        indicator.setBackgroundColor(color);
    }
}
