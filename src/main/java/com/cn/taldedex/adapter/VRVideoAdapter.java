/*
 * Backs a single-layout video list in which each row shows a title, thumbnail, category, total
 * time and a cache status. The status is looked up by item id in VideoCacheDateService on every
 * bind. An overlay is shown when the item's flag is set. The status appears as a word rather than
 * a percentage.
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
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.utils.LogUtil;

import java.util.List;

public class VRVideoAdapter extends BaseAdapter {
	private Context context;
	private List<CollectBean> list;

	public VRVideoAdapter(Context con, List<CollectBean> list) {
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
	 * Hold the cache record and status label for the row currently being bound.
	 */
	CollectBean sqlBean;
	String state;
	int position;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.vrvideo_adapter_items, null);
			holder = new ViewHolder();

			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.addr);
			holder.pic_bg = (ImageView) convertView.findViewById(R.id.pic_bg);
			holder.rela_show = (RelativeLayout) convertView.findViewById(R.id.rela_show);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectBean videoBean = list.get(position);
		holder.tv_describe.setText(videoBean.getTitle());
		IApplication.getImageLoader().displayImage(videoBean.getImage_thumb_url(), holder.pic_bg,
				IApplication.getOptionsBySquare());

		// Each bind runs one cache lookup by id, so scrolling re-queries for every row that comes
		// into view.
		sqlBean = VideoCacheDateService.getInstance(context).chaxun(videoBean.getId());
		String jindu = sqlBean.getJindu();
		LogUtil.i("进度是多少啊啊啊啊啊啊啊==" + jindu);
		LogUtil.i("idididdidididdididdidididi=" + sqlBean.getId());
		// jindu is a percentage: 0 or empty means not cached, 1 to 99 means downloading and 100
		// means cached, e.g. "100" gives "#<category>/<total_time>/已缓存".
		if (!TextUtils.isEmpty(jindu)) {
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
		holder.tv_addr.setText("#" + videoBean.getCategory_name() + "/" + videoBean.getTotal_time() + "/" + state);
		// An alpha of 40 out of 255 keeps the overlay mostly see-through over the thumbnail.
		holder.rela_show.getBackground().setAlpha(40);
		if (videoBean.isFlag()) {
			holder.rela_show.setVisibility(View.VISIBLE);
		} else {
			holder.rela_show.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Attached to the row with setTag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_describe, tv_addr;
		ImageView pic_bg;
		RelativeLayout rela_show;
	}
}
