// Stand-in for YImagePicker's IReloadExecutor (com.ypx.imagepicker.data): handed to
// IPickerPresenter.interceptItemClick so a presenter could reload the list; this stand-in passes null.
package com.ypx.imagepicker.data;

public interface IReloadExecutor {
}
