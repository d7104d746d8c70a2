// Stand-in for BackgroundLibrary's BackgroundFactory (com.noober.background), written from this project's layouts:
// builds a view's background and text colours from the bl_* attributes of its layout tag. The attributes are looked
// up by name among the app's declared attrs (res/values/attrs_stubs.xml), so only the declared ones take effect:
//   shape:    bl_shape (rectangle|oval|line|ring), bl_solid_color, bl_stroke_color, bl_stroke_width,
//             bl_stroke_dashWidth, bl_stroke_dashGap, bl_corners_radius, bl_corners_topLeftRadius,
//             bl_corners_topRightRadius, bl_corners_bottomLeftRadius, bl_corners_bottomRightRadius,
//             bl_gradient_startColor, bl_gradient_centerColor, bl_gradient_endColor, bl_gradient_angle
//   states (S = pressed, selected, checked, enabled, focused; "un" + S is the state's absence, e.g. bl_unSelected_...):
//             bl_S_solid_color, bl_S_stroke_color, bl_S_textColor, bl_S_drawable
package com.noober.background;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroundFactory {

    private static final String[] STATE_NAMES = {"pressed", "selected", "checked", "enabled", "focused"};
    private static final int[] STATES = {android.R.attr.state_pressed, android.R.attr.state_selected,
            android.R.attr.state_checked, android.R.attr.state_enabled, android.R.attr.state_focused};

    private BackgroundFactory() {
    }

    public static void setViewBackground(Context context, AttributeSet attrs, View view) {
        if (attrs == null) {
            return;
        }
        Attrs a = new Attrs(context, attrs);
        try {
            Drawable background = stateDrawable(a);
            // This stub never reads BackgroundLibrary's ripple attributes (bl_ripple_enable,
            // bl_ripple_color) or bl_gradient_type. Such a view gets at most a plain shape or
            // state list here, unlike the library, which builds a ripple or a radial or sweep
            // gradient from them.
            if (background == null && a.hasShape()) {
                background = shape(a);
            }
            if (background != null) {
                view.setBackground(background);
            }
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                ColorStateList textColors = stateColors(a, "textColor", textView.getCurrentTextColor());
                if (textColors != null) {
                    textView.setTextColor(textColors);
                }
            }
        } finally {
            a.recycle();
        }
    }

    private static GradientDrawable shape(Attrs a) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(a.getInt("bl_shape", GradientDrawable.RECTANGLE));
        if (a.has("bl_gradient_startColor") || a.has("bl_gradient_endColor")) {
            int start = a.getColor("bl_gradient_startColor", 0);
            int end = a.getColor("bl_gradient_endColor", 0);
            d.setColors(a.has("bl_gradient_centerColor")
                    ? new int[]{start, a.getColor("bl_gradient_centerColor", 0), end} : new int[]{start, end});
            d.setOrientation(orientation(a.getInt("bl_gradient_angle", 0)));
        } else {
            ColorStateList fill = stateColors(a, "solid_color", a.getColor("bl_solid_color", 0));
            d.setColor(fill != null ? fill : ColorStateList.valueOf(a.getColor("bl_solid_color", 0)));
        }
        int strokeWidth = (int) a.getDimension("bl_stroke_width", 0);
        if (strokeWidth > 0) {
            ColorStateList stroke = stateColors(a, "stroke_color", a.getColor("bl_stroke_color", 0));
            d.setStroke(strokeWidth, stroke != null ? stroke : ColorStateList.valueOf(a.getColor("bl_stroke_color", 0)),
                    a.getDimension("bl_stroke_dashWidth", 0), a.getDimension("bl_stroke_dashGap", 0));
        }
        float radius = a.getDimension("bl_corners_radius", 0);
        float tl = a.getDimension("bl_corners_topLeftRadius", radius);
        float tr = a.getDimension("bl_corners_topRightRadius", radius);
        float br = a.getDimension("bl_corners_bottomRightRadius", radius);
        float bl = a.getDimension("bl_corners_bottomLeftRadius", radius);
        if (tl == tr && tr == br && br == bl) {
            d.setCornerRadius(tl);
        } else {
            d.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        }
        return d;
    }

    private static GradientDrawable.Orientation orientation(int angle) {
        switch (((angle % 360) + 360) % 360) {
            case 45: return GradientDrawable.Orientation.BL_TR;
            case 90: return GradientDrawable.Orientation.BOTTOM_TOP;
            case 135: return GradientDrawable.Orientation.BR_TL;
            case 180: return GradientDrawable.Orientation.RIGHT_LEFT;
            case 225: return GradientDrawable.Orientation.TR_BL;
            case 270: return GradientDrawable.Orientation.TOP_BOTTOM;
            case 315: return GradientDrawable.Orientation.TL_BR;
            default: return GradientDrawable.Orientation.LEFT_RIGHT;
        }
    }

    /** bl_S_&lt;suffix&gt; / bl_unS_&lt;suffix&gt; colours as one list, the given colour for every other state; null if none is set. */
    private static ColorStateList stateColors(Attrs a, String suffix, int otherwise) {
        List<int[]> states = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < STATES.length; i++) {
            String on = "bl_" + STATE_NAMES[i] + "_" + suffix;
            String off = "bl_un" + Character.toUpperCase(STATE_NAMES[i].charAt(0)) + STATE_NAMES[i].substring(1) + "_" + suffix;
            if (a.has(on)) {
                states.add(new int[]{STATES[i]});
                colors.add(a.getColor(on, 0));
            }
            if (a.has(off)) {
                states.add(new int[]{-STATES[i]});
                colors.add(a.getColor(off, 0));
            }
        }
        if (states.isEmpty()) {
            return null;
        }
        states.add(new int[0]);
        colors.add(otherwise);
        int[] values = new int[colors.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = colors.get(i);
        }
        return new ColorStateList(states.toArray(new int[0][]), values);
    }

    /** bl_S_drawable / bl_unS_drawable as a StateListDrawable (the shape, if any, for every other state); null if none. */
    private static Drawable stateDrawable(Attrs a) {
        StateListDrawable list = new StateListDrawable();
        boolean any = false;
        for (int i = 0; i < STATES.length; i++) {
            String on = "bl_" + STATE_NAMES[i] + "_drawable";
            String off = "bl_un" + Character.toUpperCase(STATE_NAMES[i].charAt(0)) + STATE_NAMES[i].substring(1) + "_drawable";
            if (a.has(on)) {
                list.addState(new int[]{STATES[i]}, a.getDrawable(on));
                any = true;
            }
            if (a.has(off)) {
                list.addState(new int[]{-STATES[i]}, a.getDrawable(off));
                any = true;
            }
        }
        if (!any) {
            return null;
        }
        if (a.hasShape()) {
            list.addState(new int[0], shape(a));
        }
        return list;
    }

    /** The bl_* attributes the app declares, read from one layout tag. */
    private static final class Attrs {
        private final Map<String, Integer> index = new HashMap<>();
        private final TypedArray array;

        Attrs(Context context, AttributeSet set) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < set.getAttributeCount(); i++) {
                String name = set.getAttributeName(i);
                if (name != null && name.startsWith("bl_")) {
                    names.add(name);
                }
            }
            Map<Integer, String> byId = new HashMap<>();
            for (String name : names) {
                int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
                if (id != 0) {
                    byId.put(id, name);
                }
            }
            int[] ids = new int[byId.size()];
            int n = 0;
            for (Integer id : byId.keySet()) {
                ids[n++] = id;
            }
            Arrays.sort(ids);
            for (int i = 0; i < ids.length; i++) {
                index.put(byId.get(ids[i]), i);
            }
            array = context.obtainStyledAttributes(set, ids);
        }

        boolean has(String name) {
            Integer i = index.get(name);
            return i != null && array.hasValue(i);
        }

        boolean hasShape() {
            for (String name : index.keySet()) {
                if (!name.endsWith("_textColor") && !name.endsWith("_drawable")) {
                    return true;
                }
            }
            return false;
        }

        int getColor(String name, int otherwise) {
            return has(name) ? array.getColor(index.get(name), otherwise) : otherwise;
        }

        int getInt(String name, int otherwise) {
            return has(name) ? array.getInt(index.get(name), otherwise) : otherwise;
        }

        float getDimension(String name, float otherwise) {
            return has(name) ? array.getDimension(index.get(name), otherwise) : otherwise;
        }

        Drawable getDrawable(String name) {
            return array.getDrawable(index.get(name));
        }

        void recycle() {
            array.recycle();
        }
    }
}
