// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview): gets the chosen index of each
// option column when the picker's submit button is pressed (columns that are not in use give 0).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
