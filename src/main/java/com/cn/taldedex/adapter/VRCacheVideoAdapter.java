/*
 * Lists the videos that VideoCacheFragment supplies, showing each title, thumbnail and a progress
 * label taken from the item's own jindu value, and in edit mode a delete button on every row. A
 * delete removes the cache record through VideoCacheDateService, asks the fragment to reload via
 * GetMyVideoCacheList, notifies the adapter and then deletes the matching mp4 at the external
 * storage root. setEdit switches delete-button visibility for all rows at once.
 */
package com.cn.taldedex.adapter;

import android.os.Environment;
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
import com.cn.taldedex.fragment.VideoCacheFragment;
import com.cn.taldedex.utils.LogUtil;

import java.io.File;
import java.util.List;

public class VRCacheVideoAdapter extends BaseAdapter {
	VideoCacheFragment videoCacheFragment;
	/**
	 * Read on every getView; change it through setEdit so that the visible rows rebind.
	 */
	boolean isEdit;
	private List<CollectBean> list;
	private String state;
	private String loadUrl;

	public VRCacheVideoAdapter(VideoCacheFragment videoCacheFragment, List<CollectBean> list) {
		this.videoCacheFragment = videoCacheFragment;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			// The fragment must be attached while rows are built, because its activity supplies
			// the inflater.
			convertView = LayoutInflater.from(videoCacheFragment.getActivity())
					.inflate(R.layout.collect_vrvideo_items, null);
			holder = new ViewHolder();

			holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.addr);
			holder.pic_bg = (ImageView) convertView.findViewById(R.id.pic_bg);
			holder.rela_show = (RelativeLayout) convertView.findViewById(R.id.rela_show);
			holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CollectBean videoBean = list.get(position);
		holder.rela_show.getBackground().setAlpha(40);

		if (isEdit) {
			holder.img_delete.setVisibility(View.VISIBLE);
		} else {
			holder.img_delete.setVisibility(View.GONE);
		}
		holder.tv_describe.setText(videoBean.getTitle());
		// No image request is made when the thumbnail URL is empty.
		if (!TextUtils.isEmpty(videoBean.getImage_thumb_url())) {
			IApplication.getImageLoader().displayImage(videoBean.getImage_thumb_url(), holder.pic_bg,
					IApplication.getOptionsBySquare());
		}

		String jindu = videoBean.getJindu();
		LogUtil.i("这特么这特么这特么==" + jindu + "===id===" + videoBean.getId());
		// Progress maps as follows: empty or 0 gives "未缓存(等待中)", 1 to 99 gives the percentage
		// itself and 100 gives cached, e.g. "37" gives "#category/37%".
		if (!TextUtils.isEmpty(jindu)) {
			int jd = Integer.parseInt(jindu);
			if (jd == 0) {
				state = "未缓存(等待中)";
			} else if (jd > 0 && jd < 100) {
				state = jd + "%";
			} else if (jd == 100) {
				state = "已缓存";
			}
		} else {
			state = "未缓存(等待中)";
		}

		holder.tv_addr.setText("#" + videoBean.getCategory_name() + "/" + state);
		String sdCardPath = Environment.getExternalStorageDirectory().toString();
		LogUtil.i("m==" + sdCardPath);
		// The path is the external storage root plus the id plus ".mp4", e.g. id "12" gives
		// <root>/12.mp4; it is captured in a final File so that each row's listener deletes its
		// own file.
		loadUrl = sdCardPath + "/" + videoBean.getId() + ".mp4";
		final File file = new File(loadUrl);// 获取视频路径
		holder.img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record is deleted and the reload is requested before the file is removed
				// from storage.
				Delete(videoBean.getId());
				file.delete();
			}
		});
		return convertView;
	}

	/**
	 * Deletes the cache record for the id, has the fragment fetch the list again, then notifies so
	 * the rows redraw.
	 */
	public void Delete(String product_id) {
		VideoCacheDateService.getInstance(videoCacheFragment.getActivity()).deleteMyCache(product_id);
		videoCacheFragment.GetMyVideoCacheList();
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_describe, tv_addr;
		RelativeLayout rela_show;
		ImageView pic_bg, img_delete;
	}

	/**
	 * Stores the flag and refreshes every visible row so that the delete buttons appear or hide
	 * together.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}
}
