/*
 * Lists cached picture items from a list supplied by PicCacheFramgent. Each row shows a title, a
 * thumbnail, and a cache-state line taken from the bean's own wancheng value, plus a delete icon
 * while edit mode is on. Tapping delete first removes the entry from PicCacheDateService and asks
 * the fragment to reload its list. It then deletes the file at the external storage root named
 * from the item id followed by ConstantUtil.FILE_JPG.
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
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.fragment.PicCacheFramgent;
import com.cn.taldedex.utils.ConstantUtil;
import com.cn.taldedex.utils.LogUtil;

import java.io.File;
import java.util.List;

/**
 * 适配器：绑定数据，为每一个列表项初始化布局
 */
public class PicCacheVideoAdapter extends BaseAdapter {
	private List<CollectBean> list;
	PicCacheFramgent picCacheFramgent;
	private String state;
	/**
	 * Rewritten on every bind; click handlers use the File captured at bind time, not this field.
	 */
	private String loadUrl;
	boolean isEdit;
	

	public PicCacheVideoAdapter(PicCacheFramgent picCacheFramgent,
			List<CollectBean> list) {
		this.picCacheFramgent = picCacheFramgent;
		this.list = list;
	}

	
	public void setData(List<CollectBean> list) {
		// Does not notify the list; the caller refreshes after swapping data.
		this.list = list;
	}


	public List<CollectBean> getAllShopList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
				convertView = LayoutInflater.from(picCacheFramgent.getActivity()).inflate(
						R.layout.collect_panorma_items, null);
				holder = new ViewHolder();
				holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
				holder.tv_addr = (TextView) convertView.findViewById(R.id.addr);
				holder.pic_bg = (ImageView) convertView.findViewById(R.id.pic_bg);
				holder.img_delete = (ImageView) convertView.findViewById(R.id.img_delete);
				holder.re_bright = (RelativeLayout) convertView.findViewById(R.id.re_bright);
				convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/*
		 * 后续填值
		 */
    final CollectBean vrVideoBean = list.get(position);
    LogUtil.i("缓存中的id是=="+vrVideoBean.getId());
	// 40 out of 255 leaves the background at about 16% opacity.
	holder.re_bright.getBackground().setAlpha(40);// 0~255透明度值
	
	// Set on every bind so that recycled rows follow the current edit mode.
	if(isEdit){
		holder.img_delete.setVisibility(View.VISIBLE);
	}else{
		holder.img_delete.setVisibility(View.GONE);
	}
    
		holder.tv_describe.setText(vrVideoBean.getTitle());
		
		// The image load is skipped when the thumbnail URL is null or empty.
		if(!TextUtils.isEmpty(vrVideoBean.getImage_thumb_url())) {
			IApplication.getImageLoader().displayImage(vrVideoBean.getImage_thumb_url(),
					holder.pic_bg, IApplication.getOptionsBySquare());
		}

		
		
		String jindu = vrVideoBean.getWancheng();
		LogUtil.i("jindu========"+vrVideoBean.getWancheng());
		// "1" shows the cached label, "2" the downloading label, and any other value, empty
		// included, the not-cached label.
		if(!TextUtils.isEmpty(jindu)) {
			if (jindu.equals("1")) {
				state = "已缓存";
			} else if (jindu.equals("2")) {
				state = "下载中";
			} else {
				state = "未缓存";
			}
			holder.tv_addr.setText("#" + vrVideoBean.getCategory_name() + "/" + state);
		} else {
			holder.tv_addr.setText("#" + vrVideoBean.getCategory_name() + "/未缓存");
		}
		
		
		
		
		String sdCardPath = Environment.getExternalStorageDirectory().toString();
		LogUtil.i("m=="+sdCardPath);
		// The path is the storage root, a slash, the id, then FILE_JPG; for example root
		// "/storage/emulated/0" and id "42" give "/storage/emulated/0/42" followed by that suffix.
		loadUrl = sdCardPath + "/" + vrVideoBean.getId()+ConstantUtil.FILE_JPG;
		final File file = new File(loadUrl);
		
		holder.img_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The database entry is removed and the list reloaded before the file is deleted.
				Delete(vrVideoBean.getId());
				file.delete();
			}
		});

		return convertView;
	}
	
	
	public void Delete(String product_id){
		// Removes the cache record by product id, has the fragment rebuild its list, then redraws
		// this adapter.
		PicCacheDateService.getInstance(picCacheFramgent.getActivity()).deleteMyCache(
				product_id );
		picCacheFramgent.GetMyPicCacheList();
		notifyDataSetChanged();
	}
	
	/**
	 * 设置是否为编辑模式
	 * 
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Redraws so that every visible row shows or hides its delete icon at once.
		notifyDataSetChanged();
	}
	


	class ViewHolder {

		TextView tv_describe;
		TextView tv_addr;
		ImageView pic_bg;
		ImageView img_delete;
		RelativeLayout re_bright;
	}
}
