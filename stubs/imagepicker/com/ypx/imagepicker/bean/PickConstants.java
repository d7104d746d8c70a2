// Stand-in for YImagePicker's PickConstants (com.ypx.imagepicker.bean): the texts the picker shows.
package com.ypx.imagepicker.bean;

import android.content.Context;

public class PickConstants {

    public String picker_str_title_all = "图片";
    public String picker_str_title_right = "完成";
    public String picker_str_tip_no_image = "没有找到图片";
    public String picker_str_tip_no_camera = "没有可用的相机";
    public String picker_str_tip_crop_failed = "图片无法裁剪";

    public PickConstants(Context context) {
    }
}
