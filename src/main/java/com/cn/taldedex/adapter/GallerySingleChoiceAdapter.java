/*
 * Maps a list of local file paths to a grid and loads each path as a square thumbnail through the
 * shared ImageLoader. Recycled cells are reused, and only their image is rebound.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.utils.ConstantUtil;

import java.util.List;

/**
 * Picture grid of GallerySingleChoiceActivity: one local picture (file path) per cell.
 */
public class GallerySingleChoiceAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;

    public GallerySingleChoiceAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the item's layout params
            // without adding the view to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.gallery_item_image);
        // Each path gets FILE_SDCARD_PREFIX before loading, so the list holds paths without that
        // prefix.
        IApplication.getImageLoader().displayImage(ConstantUtil.FILE_SDCARD_PREFIX + paths.get(position), image,
                IApplication.getOptionsBySquare());
        return convertView;
    }
}
