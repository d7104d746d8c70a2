// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), written from this project's call
// site: a bottom dialog with a cancel / title / submit bar over a wheel of the options (their toString()); submit
// hands the chosen index to the OnOptionsSelectListener and closes it, cancel just closes it.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final NumberPicker wheel;
    private List<T> items = new ArrayList<>();

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                options.context.getResources().getDisplayMetrics());

        LinearLayout bar = new LinearLayout(options.context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(15 * dp, 0, 15 * dp, 0);
        TextView cancel = text(options.cancelText, options.buttonTextSize, options.cancelColor);
        TextView title = text(options.titleText, options.titleSize, options.titleColor);
        title.setGravity(Gravity.CENTER);
        TextView submit = text(options.submitText, options.buttonTextSize, options.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, 44 * dp, 1f));
        bar.addView(submit);

        View divider = new View(options.context);
        divider.setBackgroundColor(options.dividerColor != 0 ? options.dividerColor : Color.LTGRAY);

        wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Text size is set only on API 29 and up, because that is when NumberPicker gained
        // setTextSize; the library's own wheel applies contentTextSize on every API level.
        if (options.contentTextSize > 0 && Build.VERSION.SDK_INT >= 29) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize,
                    options.context.getResources().getDisplayMetrics()));
        }

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp / 2)));
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This stub always shows a Dialog, whereas the library by default attaches the picker to
        // the activity's decor view and uses a dialog only when asked.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.outSideCancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            if (options.listener != null && !items.isEmpty()) {
                options.listener.onOptionsSelect(wheel.getValue(), 0, 0, v);
            }
        });
    }

    private TextView text(String value, int sizeSp, int color) {
        TextView view = new TextView(options.context);
        view.setText(value);
        if (sizeSp > 0) view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        if (color != 0) view.setTextColor(color);
        return view;
    }

    public void setPicker(List<T> items) {
        this.items = new ArrayList<>(items);
        String[] labels = new String[this.items.size()];
        for (int i = 0; i < labels.length; i++) {
            // Labels come only from String.valueOf, unlike the library, whose wheel shows
            // getPickerViewText() for items that implement IPickerViewData.
            labels[i] = String.valueOf(this.items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length == 0 ? null : labels);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(options.cyclic1);
    }

    public void show() {
        dialog.show();
    }
}
