// Stand-in for YImagePicker's ProgressSceneEnum (com.ypx.imagepicker.data): what the picker is busy with when it
// asks the presenter for a progress dialog.
package com.ypx.imagepicker.data;

public enum ProgressSceneEnum {
    loadMediaItem,
    crop
}
