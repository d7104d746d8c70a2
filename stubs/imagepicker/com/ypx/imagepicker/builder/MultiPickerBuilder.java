// Stand-in for YImagePicker's MultiPickerBuilder (com.ypx.imagepicker.builder): the settings of a pick from the
// device's images, then pick() or crop() to run it (see ImagePicker for where the images come from).
package com.ypx.imagepicker.builder;

import android.app.Activity;

import com.ypx.imagepicker.ImagePicker;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.presenter.IPickerPresenter;

import java.util.Set;

public class MultiPickerBuilder {

    private final IPickerPresenter presenter;
    private final CropConfig config = new CropConfig();

    public MultiPickerBuilder(IPickerPresenter presenter) {
        this.presenter = presenter;
    }

    public MultiPickerBuilder mimeTypes(Set<MimeType> mimeTypes) {
        config.setMimeTypes(mimeTypes);
        return this;
    }

    public MultiPickerBuilder cropSaveInDCIM(boolean saveInDCIM) {
        config.setSaveInDCIM(saveInDCIM);
        return this;
    }

    public MultiPickerBuilder setCropRatio(int x, int y) {
        config.setCropRatio(x, y);
        return this;
    }

    public MultiPickerBuilder cropStyle(int style) {
        config.setCropStyle(style);
        return this;
    }

    public MultiPickerBuilder setSinglePickWithAutoComplete(boolean autoComplete) {
        config.setSinglePickAutoComplete(autoComplete);
        return this;
    }

    public MultiPickerBuilder setOriginal(boolean original) {
        config.setOriginal(original);
        return this;
    }

    public void pick(Activity activity, OnImagePickCompleteListener listener) {
        ImagePicker.choose(activity, presenter, config, false, listener);
    }

    /** Picks one image and hands back a copy cut to the crop ratio. */
    public void crop(Activity activity, OnImagePickCompleteListener listener) {
        config.setSinglePickAutoComplete(true);
        ImagePicker.choose(activity, presenter, config, true, listener);
    }
}
