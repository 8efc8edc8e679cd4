/*
 * Backs a list that mixes two row layouts, chosen per item by its mode: mode 1 gets the panorama
 * layout with a re_bright overlay, any other mode gets the video layout with a rela_show overlay.
 * getItemViewType makes that choice, and getView inflates or reuses a row through a ViewHolder and
 * loads the thumbnail. getView then shows or hides the overlay according to isFlag and queries the
 * picture or video cache service by item id to append a cache-status label to the category text.
 * setData only swaps the list reference, so the list redraws once notifyDataSetChanged is called.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;

import java.util.List;

public class SpecialAdapter extends BaseAdapter {
	private Context context;
	private List<CollectBean> list;
	/**
	 * Holds the picture-cache value from the last picture row bound; the video branch of getView
	 * declares a local of the same name that shadows it.
	 */
	String jindu;

	public SpecialAdapter(Context con, List<CollectBean> list) {
		this.context = con;
		this.list = list;
	}

	public void setData(List<CollectBean> list) {
		this.list = list;
	}

	public List<CollectBean> getAllShopList() {
		return list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of a NullPointerException.
		if (list == null)
			return 0;
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The view-type values must stay within 0..getViewTypeCount()-1, so with a count of 2 only 0
	 * and 1 are valid.
	 */
	int type = 0;
	int type2 = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 根据position返回相应的Item类型
	 */
	@Override
	public int getItemViewType(int position) {
		// The mode string is parsed as an integer: "1" gives type 0 (panorama layout) and any
		// other number, e.g. "2", gives type 1; a non-numeric mode throws NumberFormatException.
		return Integer.parseInt(list.get(position).getMode()) == 1 ? type
				: type2;
	}

	CollectBean sqlBean;
	String state;
	int position;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final CollectBean picBean = list.get(position);
		int mode2 = getItemViewType(position);
		// A recycled convertView always comes from the same view type, so its tagged holder
		// matches mode2.
		if (convertView == null) {
			if (mode2 == type) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.panorma_adapter_items, null);

			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.vrvideo_adapter_items, null);
			}
			holder = new ViewHolder();

			// Both layouts share the tv_describe, addr and pic_bg ids; only the overlay differs,
			// and the holder leaves the other type's overlay null.
			if (mode2 == type) {

				holder.tv_describe = (TextView) convertView
						.findViewById(R.id.tv_describe);
				holder.addr = (TextView) convertView.findViewById(R.id.addr);
				holder.pic_bg = (ImageView) convertView
						.findViewById(R.id.pic_bg);
				holder.re_bright = (RelativeLayout) convertView
						.findViewById(R.id.re_bright);
			} else {
				holder.tv_describe = (TextView) convertView
						.findViewById(R.id.tv_describe);
				holder.addr = (TextView) convertView.findViewById(R.id.addr);
				holder.pic_bg = (ImageView) convertView
						.findViewById(R.id.pic_bg);

				holder.rela_show = (RelativeLayout) convertView
						.findViewById(R.id.rela_show);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_describe.setText(picBean.getTitle());
		IApplication.getImageLoader().displayImage(
				picBean.getImage_thumb_url(), holder.pic_bg,
				IApplication.getOptionsBySquare());
		if (mode2 == type) {
			// An alpha of 40 out of 255 leaves the overlay background about 16% opaque.
			holder.re_bright.getBackground().setAlpha(40);
			if (picBean.isFlag()) {
				holder.re_bright.setVisibility(View.VISIBLE);
			} else {
				holder.re_bright.setVisibility(View.GONE);
			}

		} else {
			holder.rela_show.getBackground().setAlpha(40);
			if (picBean.isFlag()) {
				holder.rela_show.setVisibility(View.VISIBLE);
			} else {
				holder.rela_show.setVisibility(View.GONE);
			}
		}

		if (mode2 == type) {
			// Picture rows read wancheng: "1" means cached, "2" means downloading and any other
			// non-empty value means not cached, e.g. "2" gives "#category/下载中".
			sqlBean = PicCacheDateService.getInstance(context).chaxun(
					list.get(position).getId());
			jindu = sqlBean.getWancheng();
			if (!TextUtils.isEmpty(jindu)) {
				if (jindu.equals("1")) {
					state = "已缓存";
				} else if (jindu.equals("2")) {
					state = "下载中";
				} else {
					state = "未缓存";
				}
				holder.addr.setText("#" + picBean.getCategory_name() + "/"
						+ state);
			} else {
				holder.addr.setText("#" + picBean.getCategory_name() + "/ 未缓存");
			}
		} else {
			sqlBean = VideoCacheDateService.getInstance(context).chaxun(
					list.get(position).getId());
			String jindu = sqlBean.getJindu();
			if (!TextUtils.isEmpty(jindu)) {
				// Video rows treat jindu as a percentage: 0 means not cached, 1 to 99 means
				// downloading and 100 means cached, e.g. "45" gives "#category/下载中".
				int jd = Integer.parseInt(jindu);
				if (jd == 0) {
					state = "未缓存";
				} else if (jd > 0 && jd < 100) {
					state = "下载中";
				} else if (jd == 100) {
					state = "已缓存";
				}
			} else {
				state = "未缓存";
			}
			holder.addr.setText("#" + picBean.getCategory_name() + "/" + state);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_describe, addr;
		RelativeLayout rela_show, re_bright;
		ImageView pic_bg;
	}
}
