// Stand-in for YImagePicker's PickerUiProvider (com.ypx.imagepicker.views): makes the views of the picker's rows;
// apps override it to restyle them.
package com.ypx.imagepicker.views;

import android.content.Context;

import com.ypx.imagepicker.views.base.PickerFolderItemView;
import com.ypx.imagepicker.views.base.PickerItemView;

public class PickerUiProvider {

    public PickerItemView getItemView(Context context) {
        return new PickerItemView(context);
    }

    public PickerFolderItemView getFolderItemView(Context context) {
        return new PickerFolderItemView(context);
    }
}
