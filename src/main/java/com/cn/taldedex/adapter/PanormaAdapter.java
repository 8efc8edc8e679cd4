/*
 * Lists panorama CollectBean items, each row with a title, a thumbnail, and a category and
 * cache-state line read from PicCacheDateService by item id. Rows whose bean flag is set show the
 * translucent re_bright overlay. Selection comes from each bean's isFlag on every bind, so code
 * that changes flags must refresh the list to show it.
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
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.utils.LogUtil;

import java.util.List;

public class PanormaAdapter extends BaseAdapter  {
	private Context context;
	private List<CollectBean> list;
	String state;
	String jindu;
	CollectBean sqlBean;
	int position;
	boolean click = false;

	public PanormaAdapter(Context context, List<CollectBean> list) {
		this.context = context;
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
	
	
	public void updateSelectState(boolean bfresh,int position){
		

		
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.panorma_adapter_items, null);
				holder = new ViewHolder();
				holder.tv_describe = (TextView) convertView.findViewById(R.id.tv_describe);
				holder.tv_addr = (TextView) convertView.findViewById(R.id.addr);
				holder.pic_bg = (ImageView) convertView.findViewById(R.id.pic_bg);
				holder.re_bright = (RelativeLayout) convertView.findViewById(R.id.re_bright);
				convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		/*
		 * 后续填值
		 */
		
		final CollectBean bean = list.get(position);
		holder.tv_describe.setText(bean.getTitle());
		
		IApplication.getImageLoader().displayImage(bean.getImage_thumb_url(),
				holder.pic_bg, IApplication.getOptionsBySquare());
		
		
		//判断是否本地缓存，如果没有，则显示未缓存
		sqlBean = PicCacheDateService.getInstance(context).chaxun(list.get(position).getId());
		jindu = sqlBean.getWancheng();
		LogUtil.i("jindu========"+sqlBean.getWancheng());
		// "1" shows cached and "2" downloading; any other value, null or empty included, shows not
		// cached. For example, category "Lake" with "1" reads "#Lake/已缓存".
		if(!TextUtils.isEmpty(jindu)) {
			if (jindu.equals("1")) {
				state = "已缓存";
			} else if (jindu.equals("2")) {
				state = "下载中";
			} else {
				state = "未缓存";
			}
			holder.tv_addr.setText("#" + bean.getCategory_name() + "/" + state);
		} else {
			holder.tv_addr.setText("#" + bean.getCategory_name() + "/" + "未缓存");
		}
		
		// 40 out of 255 leaves the overlay background at about 16% opacity.
		holder.re_bright.getBackground().setAlpha(40);// 0~255透明度值
		
		// Visibility is set both ways because a recycled row keeps the previous row's overlay
		// state.
		if(bean.isFlag()){
			holder.re_bright.setVisibility(View.VISIBLE);
			
		}else{
			holder.re_bright.setVisibility(View.GONE);
		}

		return convertView;
	}


	class ViewHolder {
		TextView tv_describe;
		TextView tv_addr;
		ImageView pic_bg;
		RelativeLayout re_bright;
		
	}

}
