// Stand-in for YImagePicker's CropConfig (com.ypx.imagepicker.bean.selectconfig): the aspect ratio a picked image is
// cut to and where the cut image is saved.
package com.ypx.imagepicker.bean.selectconfig;

public class CropConfig extends BaseSelectConfig {

    private int cropRatioX = 1;
    private int cropRatioY = 1;
    private int cropStyle;
    private boolean saveInDCIM;

    public void setCropRatio(int x, int y) {
        cropRatioX = x;
        cropRatioY = y;
    }

    public int getCropRatioX() {
        return cropRatioX;
    }

    public int getCropRatioY() {
        return cropRatioY;
    }

    /** How the crop screen frames the image; this stand-in always cuts the centred largest area of the ratio. */
    public void setCropStyle(int cropStyle) {
        this.cropStyle = cropStyle;
    }

    public int getCropStyle() {
        return cropStyle;
    }

    public boolean isSaveInDCIM() {
        return saveInDCIM;
    }

    public void setSaveInDCIM(boolean saveInDCIM) {
        this.saveInDCIM = saveInDCIM;
    }
}
