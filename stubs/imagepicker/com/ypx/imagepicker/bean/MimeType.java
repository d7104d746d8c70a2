// Stand-in for YImagePicker's MimeType (com.ypx.imagepicker.bean): the image kinds the picker offers, told by file
// extension.
package com.ypx.imagepicker.bean;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp");

    private final String mimeType;
    private final String[] extensions;

    MimeType(String mimeType, String... extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }

    public String getMimeType() {
        return mimeType;
    }

    /** The kind among the given ones that a file name belongs to, or null. */
    public static MimeType of(String fileName, Set<MimeType> among) {
        String name = fileName.toLowerCase(Locale.ROOT);
        for (MimeType type : among) {
            for (String extension : type.extensions) {
                if (name.endsWith("." + extension)) {
                    return type;
                }
            }
        }
        return null;
    }
}
