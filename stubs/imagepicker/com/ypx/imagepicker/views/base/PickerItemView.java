// Stand-in for YImagePicker's PickerItemView (com.ypx.imagepicker.views.base): one image row of the picker, a
// thumbnail (loaded by the presenter), the file name and a tick when it is selected.
package com.ypx.imagepicker.views.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's PickerItemView, which is abstract and leaves the drawing of each item to
 * its subclasses, this stub is a concrete row built in code.
 */
public class PickerItemView extends LinearLayout {

    private final ImageView thumbnail;
    private final TextView name;
    private final TextView tick;
    private final int thumbnailSize;

    public PickerItemView(Context context) {
        super(context);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        thumbnailSize = 64 * dp;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12 * dp, 6 * dp, 12 * dp, 6 * dp);
        setBackgroundColor(0xff202020);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setBackgroundColor(Color.GRAY);
        addView(thumbnail, new LayoutParams(thumbnailSize, thumbnailSize));
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setPadding(12 * dp, 0, 12 * dp, 0);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        tick = new TextView(context);
        tick.setTextColor(Color.GREEN);
        tick.setText("✓");
        addView(tick);
    }

    public ImageView getThumbnail() {
        return thumbnail;
    }

    public int getThumbnailSize() {
        return thumbnailSize;
    }

    public void bind(String fileName, boolean selected) {
        name.setText(fileName);
        tick.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
