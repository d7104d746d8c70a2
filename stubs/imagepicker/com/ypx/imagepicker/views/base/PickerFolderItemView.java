// Stand-in for YImagePicker's PickerFolderItemView (com.ypx.imagepicker.views.base): the row naming the folder the
// picker shows, with its image count; the stand-in's chooser shows it as its title.
package com.ypx.imagepicker.views.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PickerFolderItemView extends LinearLayout {

    private final TextView name;

    public PickerFolderItemView(Context context) {
        super(context);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12 * dp, 12 * dp, 12 * dp, 12 * dp);
        setBackgroundColor(Color.DKGRAY);
        name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void bind(String folderName, int count) {
        name.setText(folderName + " (" + count + ")");
    }
}
