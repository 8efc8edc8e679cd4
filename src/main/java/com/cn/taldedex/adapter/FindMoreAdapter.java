/*
 * Feeds a grid of TopicsBean cells. Each cell shows "#" plus the topic name, a thumbnail loaded
 * through the shared ImageLoader with the square options, and an overlay whose visibility follows
 * the bean's flag. Child views are cached in a ViewHolder kept in each view's tag. The list is
 * held by reference, so changes made through setData or through the list returned by
 * getAllShopList show only after notifyDataSetChanged.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.entity.TopicsBean;

import java.util.List;

/**
 * Topic grid with one topic per cell; rela_show is shown only for flagged topics.
 */
public class FindMoreAdapter extends BaseAdapter {
    private List<TopicsBean> list;
    private Context context;

    public FindMoreAdapter(Context context, List<TopicsBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged.
     */
    public void setData(List<TopicsBean> list) {
        this.list = list;
    }

    public List<TopicsBean> getAllShopList() {
        return this.list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are only reached for positions below
        // a non-null list's size.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay attached to a topic when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the layout params declared on the item's root are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.findmore_adapter_items, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iamge);
            holder.rela_show = (RelativeLayout) convertView.findViewById(R.id.rela_show);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicsBean bean = list.get(position);
        holder.tv_addr.setText("#" + bean.getName());
        // The square options cache in memory and on disk and decode as RGB_565.
        IApplication.getImageLoader().displayImage(
                bean.getImage_thumb_url(), holder.image, IApplication.getOptionsBySquare());
        // 40 of 255 keeps the overlay mostly transparent.
        Drawable overlay = holder.rela_show.getBackground();
        if (overlay != null) {
            // This runs on every bind, so recycled cells also get the alpha of 40.
            overlay.setAlpha(40);
        }
        // Set in both branches: a recycled cell still carries the previous cell's state.
        if (bean.isFlag()) {
            holder.rela_show.setVisibility(View.VISIBLE);
        } else {
            holder.rela_show.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the three child views so findViewById runs only when a cell is first inflated.
     */
    class ViewHolder {
        private ImageView image;
        private TextView tv_addr;
        RelativeLayout rela_show;
    }
}
