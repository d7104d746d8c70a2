// Stand-in for YImagePicker's ImageItem (com.ypx.imagepicker.bean): one picked image, by its file path.
package com.ypx.imagepicker.bean;


public class ImageItem {

    private String path;
    private String mimeType;

    public ImageItem(String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
