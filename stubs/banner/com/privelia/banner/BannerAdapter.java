// Stand-in for the banner library's BannerAdapter (com.privelia.banner), written from this project's four banner
// adapters: the items of a BannerView and how each page's image and title are bound and its clicks handled.
package com.privelia.banner;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BannerAdapter<T> {

    private final List<T> data;

    public BannerAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract void bindImage(ImageView imageView, T item);

    /** titleText is null when the banner's style shows no title. */
    public void bindTitle(TextView titleText, T item) {
    }

    public void onItemClicked(int position, T item) {
    }
}
