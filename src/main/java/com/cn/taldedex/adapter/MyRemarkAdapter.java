/*
 * Shows a user's comments in a list, each row with the commented product's thumbnail and title,
 * the comment text, and a VR icon for products whose mode is not 1. Both view types inflate the
 * same layout, so the type only switches the icon's visibility.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.entity.MyCommentBean;

import java.util.List;

public class MyRemarkAdapter extends BaseAdapter  {
	private Context context;
	private List<MyCommentBean> list;
	/**
	 * View type ids: type for products with mode 1, type2 for all others.
	 */
	int type = 0;
	int type2 = 1;
	int mode;

	public MyRemarkAdapter(Context context, List<MyCommentBean> list) {
		this.context = context;
		this.list = list;
	}

	public void setData(List<MyCommentBean> list) {
		// Does not notify the list; the caller refreshes after swapping data.
		this.list = list;
	}

	public List<MyCommentBean> getAllShopList() {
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int mode2 = 0;
		// The mode comes from the nested product and is parsed as an integer; for example "1"
		// gives type 0 (no icon), and "2" gives type 1 (icon shown).
		int mode = Integer.parseInt(list.get(position).getProduct().getMode());
		if(mode == 1){
			mode2 = type;
		}else{
			mode2 = type2;
		}
		return mode2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int mode2 = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mycomment_adapter_items, null);
				holder = new ViewHolder();
				holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.img_vricon = (ImageView) convertView.findViewById(R.id.img_vricon);
				holder.tv_remark_content = (TextView) convertView.findViewById(R.id.tv_remark_content);
				
				convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set on every bind because a recycled row keeps the previous row's icon
		// state.
		if(mode2 == type){
			holder.img_vricon.setVisibility(View.GONE);
		}else{
			holder.img_vricon.setVisibility(View.VISIBLE);
		}
		/*
		 * 后续填值
		 */
		
		holder.tv_title.setText(list.get(position).getProduct().getTitle());
		holder.tv_remark_content.setText(list.get(position).getText());
		
		IApplication.getImageLoader().displayImage(list.get(position).getProduct().getImage_thumb_url(),
				holder.img_pic, IApplication.getOptionsBySquare());

		return convertView;
	}


	class ViewHolder {
		private TextView tv_title;
		private TextView tv_remark_content;
		private ImageView img_pic;
		private ImageView img_vricon;
		
	}

}
