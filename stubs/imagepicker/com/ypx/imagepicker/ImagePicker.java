// Stand-in for YImagePicker (com.ypx.imagepicker.ImagePicker), written from this project's call sites
// (PersonalInfoActivity, UploadProofActivity and WeChatPresenter).
// Picking: the images offered are the files of the wanted kinds in the app's own external pictures folder,
// Context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) (Android/data/<package>/files/Pictures on a device; a
// run puts the images to choose from there), newest first, in a dialog built from the presenter's UI config. A tap
// picks (and ends the pick when single pick auto-complete is set), "完成" ends a multiple pick, back cancels. The
// presenter's intercept hooks are asked as the picker would ask them.
// Cropping: the picked image is cut to the centred largest area of the crop ratio and saved as a new JPEG in the
// app's external cache folder "crop" (external files DCIM folder with cropSaveInDCIM); that file is handed back.
// Taking a photo: there is no camera here, so the listener gets an empty list.
package com.ypx.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ListView;

import com.ypx.imagepicker.adapter.PickerItemAdapter;
import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.bean.MimeType;
import com.ypx.imagepicker.bean.PickConstants;
import com.ypx.imagepicker.bean.selectconfig.CropConfig;
import com.ypx.imagepicker.builder.MultiPickerBuilder;
import com.ypx.imagepicker.data.OnImagePickCompleteListener;
import com.ypx.imagepicker.data.ProgressSceneEnum;
import com.ypx.imagepicker.presenter.IPickerPresenter;
import com.ypx.imagepicker.views.PickerUiConfig;
import com.ypx.imagepicker.views.base.PickerFolderItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public final class ImagePicker {

    private ImagePicker() {
    }

    public static MultiPickerBuilder withMulti(IPickerPresenter presenter) {
        return new MultiPickerBuilder(presenter);
    }

    public static void takePhoto(Activity activity, OnImagePickCompleteListener listener) {
        listener.onImagePickComplete(new ArrayList<>());
    }

    public static void takePhotoAndCrop(Activity activity, IPickerPresenter presenter, CropConfig cropConfig,
                                        OnImagePickCompleteListener listener) {
        PickConstants texts = presenter.getPickConstants(activity);
        presenter.tip(activity, texts != null ? texts.picker_str_tip_no_camera : null);
        listener.onImagePickComplete(new ArrayList<>());
    }

    /** The images a pick offers: the files of the wanted kinds in the app's external pictures folder. */
    private static ArrayList<ImageItem> deviceImages(Context context, CropConfig config) {
        ArrayList<ImageItem> items = new ArrayList<>();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return items;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            MimeType type = file.isFile() ? MimeType.of(file.getName(), config.getMimeTypes()) : null;
            if (type != null) {
                items.add(new ImageItem(file.getAbsolutePath(), type.getMimeType()));
            }
        }
        return items;
    }

    /** Runs a pick (for MultiPickerBuilder): crop = hand back a cut copy of the one image picked. */
    public static void choose(Activity activity, IPickerPresenter presenter, CropConfig config, boolean crop,
                              OnImagePickCompleteListener listener) {
        PickConstants texts = presenter.getPickConstants(activity);
        if (texts == null) {
            texts = new PickConstants(activity);
        }
        DialogInterface progress = presenter.showProgressDialog(activity, ProgressSceneEnum.loadMediaItem);
        ArrayList<ImageItem> all = deviceImages(activity, config);
        if (progress != null) {
            progress.dismiss();
        }
        if (all.isEmpty()) {
            presenter.tip(activity, texts.picker_str_tip_no_image);
            return;
        }
        PickerUiConfig ui = presenter.getUiConfig(activity);
        ArrayList<ImageItem> selected = new ArrayList<>();
        PickerItemAdapter adapter = new PickerItemAdapter(all, selected, presenter, ui.getPickerUiProvider());

        ListView list = new ListView(activity);
        list.setBackgroundColor(ui.getPickerBackgroundColor());
        list.setAdapter(adapter);
        PickerFolderItemView folder = ui.getPickerUiProvider().getFolderItemView(activity);
        folder.bind(texts.picker_str_title_all, all.size());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCustomTitle(folder).setView(list);
        if (!config.isSinglePickAutoComplete()) {
            builder.setPositiveButton(texts.picker_str_title_right, null);
        }
        AlertDialog dialog = builder.create();
        PickConstants finalTexts = texts;
        Runnable complete = () -> {
            if (selected.isEmpty() || presenter.interceptPickerCompleteClick(activity, selected, config)) {
                return;
            }
            dialog.dismiss();
            if (crop) {
                ImageItem cropped = crop(activity, presenter, config, selected.get(0));
                if (cropped == null) {
                    presenter.tip(activity, finalTexts.picker_str_tip_crop_failed);
                    return;
                }
                selected.clear();
                selected.add(cropped);
            }
            listener.onImagePickComplete(new ArrayList<>(selected));
        };
        list.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = all.get(position);
            if (presenter.interceptItemClick(activity, item, selected, all, config, adapter, null)) {
                return;
            }
            if (config.isSinglePickAutoComplete()) {
                selected.clear();
                selected.add(item);
                complete.run();
            } else if (!selected.remove(item)) {
                selected.add(item);
            }
            adapter.notifyDataSetChanged();
        });
        dialog.setOnCancelListener(d -> presenter.interceptPickerCancel(activity, selected));
        dialog.show();
        if (!config.isSinglePickAutoComplete()) {
            // replaces the button's default dismiss, so a pick with nothing selected stays open
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> complete.run());
        }
    }

    /** The centred largest area of the crop ratio, saved as a new JPEG; null if the image can't be decoded or saved. */
    private static ImageItem crop(Activity activity, IPickerPresenter presenter, CropConfig config, ImageItem item) {
        DialogInterface progress = presenter.showProgressDialog(activity, ProgressSceneEnum.crop);
        try {
            Bitmap source = BitmapFactory.decodeFile(item.getPath());
            if (source == null) {
                return null;
            }
            int width = source.getWidth();
            int height = source.getHeight();
            int cropWidth = width;
            int cropHeight = (int) ((long) width * config.getCropRatioY() / config.getCropRatioX());
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) ((long) height * config.getCropRatioX() / config.getCropRatioY());
            }
            Bitmap cut = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                    Math.max(1, cropWidth), Math.max(1, cropHeight));
            File dir = config.isSaveInDCIM() ? activity.getExternalFilesDir(Environment.DIRECTORY_DCIM)
                    : new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
                    : activity.getCacheDir(), "crop");
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                cut.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
            return new ImageItem(out.getAbsolutePath(), MimeType.JPEG.getMimeType());
        } catch (IOException e) {
            return null;
        } finally {
            if (progress != null) {
                progress.dismiss();
            }
        }
    }
}
