// Stand-in for YImagePicker's PickerItemAdapter (com.ypx.imagepicker.adapter): the rows of the picker's image list,
// built by the presenter's PickerUiProvider and filled by its displayImage.
package com.ypx.imagepicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ypx.imagepicker.bean.ImageItem;
import com.ypx.imagepicker.presenter.IPickerPresenter;
import com.ypx.imagepicker.views.PickerUiProvider;
import com.ypx.imagepicker.views.base.PickerItemView;

import java.io.File;
import java.util.List;

/**
 * Each row reuses a recycled PickerItemView or asks the provider for a new one, shows the file
 * name, ticks it when the selected list holds the item, and asks the presenter to load a thumbnail
 * of the row's size.
 */
public class PickerItemAdapter extends BaseAdapter {

    private final List<ImageItem> items;
    private final List<ImageItem> selected;
    private final IPickerPresenter presenter;
    private final PickerUiProvider provider;

    public PickerItemAdapter(List<ImageItem> items, List<ImageItem> selected, IPickerPresenter presenter,
                             PickerUiProvider provider) {
        this.items = items;
        this.selected = selected;
        this.presenter = presenter;
        this.provider = provider;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        PickerItemView view = convertView instanceof PickerItemView ? (PickerItemView) convertView
                : provider.getItemView(context);
        ImageItem item = items.get(position);
        view.bind(new File(item.getPath()).getName(), selected.contains(item));
        presenter.displayImage(view.getThumbnail(), item, view.getThumbnailSize(), true);
        return view;
    }
}
