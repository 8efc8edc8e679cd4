/*
 * Shows topics in a list two to a row, each half with a thumbnail, a "#"-prefixed name and an
 * overlay shown when the topic's flag is set. getCount halves the topic count, rounding up.
 * getView maps row n to topics 2n and 2n+1 and hides the right half when the last row has only one
 * topic. Rows are reused through a ViewHolder kept in the view tag.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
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

public class FindMoreAdapter2 extends BaseAdapter {
    private List<TopicsBean> list;
    private Context context;

    /**
     * Replaces the list reference only; notifyDataSetChanged is needed for rows to change.
     */
    public void setData(List<TopicsBean> list) {
        this.list = list;
    }

    public List<TopicsBean> getAllShopList() {
        return this.list;
    }

    public FindMoreAdapter2(Context context, List<TopicsBean> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; two topics a row, so an odd count leaves one on the last row.
        return list == null ? 0 : (list.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // One inflated row holds both halves, and the holder caches all six view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.findmore_adapter_items2, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.iamge);
            holder.rela_show = (RelativeLayout) convertView
                    .findViewById(R.id.rela_show);
            holder.tv_addr = (TextView) convertView
                    .findViewById(R.id.tv_addr);
            holder.image2 = (ImageView) convertView
                    .findViewById(R.id.iamge2);
            holder.rela_show2 = (RelativeLayout) convertView
                    .findViewById(R.id.rela_show2);
            holder.tv_addr2 = (TextView) convertView
                    .findViewById(R.id.tv_addr2);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 每行显示两个话题
        holder.tv_addr.setText("#" + list.get(2 * position).getName());
        // Row 3 reads items 6 and 7; a last row with no item 2*position+1 hides its right half.
        boolean second = 2 * position + 1 < list.size();
        ((View) holder.image2.getParent()).setVisibility(second ? View.VISIBLE : View.INVISIBLE);
        // The right half is set INVISIBLE rather than GONE above, keeping its space so the left
        // topic holds its width. Its name and image are only filled when a second topic exists.
        if (second) {
            holder.tv_addr2.setText("#" + list.get(2 * position+1).getName());
        }
        IApplication.getImageLoader().displayImage(
                list.get(2 * position).getImage_thumb_url(), holder.image, IApplication.getOptionsBySquare());
        if (second) {
            IApplication.getImageLoader().displayImage(
                    list.get(2 * position+1).getImage_thumb_url(), holder.image2, IApplication.getOptionsBySquare());
        }
        // Alpha 40 out of 255 makes both overlay backgrounds mostly transparent.
        holder.rela_show.getBackground().setAlpha(40);
        holder.rela_show2.getBackground().setAlpha(40);

        // Both branches set visibility so a reused row does not keep the overlay state of the
        // topic it showed before.
        if (list.get(2 * position).isFlag()) {
            holder.rela_show.setVisibility(View.VISIBLE);
        } else {
            holder.rela_show.setVisibility(View.GONE);
        }
        // With no second topic, the right overlay is forced to GONE as well.
        if (second && list.get(2 * position+1).isFlag()) {
            holder.rela_show2.setVisibility(View.VISIBLE);
        } else {
            holder.rela_show2.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView image,image2;
        private TextView tv_addr,tv_addr2;
        RelativeLayout rela_show,rela_show2;

    }
}
