// Stand-in for YImagePicker's ICameraExecutor (com.ypx.imagepicker.data): the picker's camera entry, handed to
// IPickerPresenter.interceptCameraClick. This stand-in has no camera, so nothing implements it.
package com.ypx.imagepicker.data;

public interface ICameraExecutor {
}
