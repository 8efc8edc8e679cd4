/*
 * Binds a list of CollectBean items to two row layouts chosen by each item's mode, and shows each
 * row's local cache state, looked up by id in the picture or video cache service. Tapping a row's
 * delete icon takes one of two paths, chosen by the value passed to setIsLogin. With "0", the
 * entry is removed from the local NativeDateService store and the activity reloads its list.
 * Otherwise a delete request is sent, and onFinish removes the row only when the reply's code is
 * "100". IsLogin is read on every tap, so setIsLogin is expected to have been called before any
 * delete icon is used.
 */
package com.cn.taldedex.adapter;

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
import com.cn.taldedex.activity.MyCollectActivity;
import com.cn.taldedex.db.NativeDateService;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.network.HttpCallback;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpRequest;
import com.cn.taldedex.network.HttpType;
import com.cn.taldedex.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAdapter extends BaseAdapter implements HttpCallback{
	/**
	 * Holds the request from the latest remote delete; each new delete replaces it.
	 */
	public HttpRequest request = null;
	private List<CollectBean> list;
	private boolean isEdit;
	MyCollectActivity  myCollectActivity;
	private String url;
	/**
	 * Row index captured at tap time for a remote delete, used in onFinish to remove that row once
	 * the reply arrives.
	 */
	private int del_position;
	/**
	 * These scratch values are reused by every getView call for the cache lookup and carry nothing
	 * from one row to the next.
	 */
	String state;
	String jindu;
	String IsLogin;
	CollectBean sqlBean;
	/**
	 * View type ids: type for items whose mode is 1, type2 for every other mode, which matches the
	 * 2 returned by getViewTypeCount.
	 */
	int type = 0;
	int type2 = 1;
	int mode;
	

	public MyCollectAdapter(MyCollectActivity myCollectActivity,
			List<CollectBean> list) {
		this.myCollectActivity = myCollectActivity;
		this.list = list;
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
	
	
	public void setData(List<CollectBean> list) {
		// Does not notify the list, so the caller must call notifyDataSetChanged after swapping
		// data.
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int mode2 = 0;
		// Mode is stored as a string and parsed here, so a non-integer value throws
		// NumberFormatException; for example "1" gives type 0, while "2" or "0" gives type 1.
		int mode = Integer.parseInt(list.get(position).getMode());
		if(mode == 1){
			mode2 = type;
		}else{
			mode2 = type2;
		}
		return mode2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final CollectBean bean = list.get(position);
		int mode2 = getItemViewType(position);
		// The list recycles a convertView only among rows of the same view type, so the holder
		// taken from its tag has re_bright for type rows and rela_show for type2 rows.
		if (convertView == null) {
			if (mode2 == type) {
				convertView = LayoutInflater.from(myCollectActivity).inflate(
						R.layout.collect_panorma_items, null);
			} else {
				convertView = LayoutInflater.from(myCollectActivity).inflate(
						R.layout.collect_vrvideo_items, null);
			}
			viewHolder = new ViewHolder();
			if (mode2 == type) {
				viewHolder.tv_describe = (TextView) convertView
						.findViewById(R.id.tv_describe);
				viewHolder.addr = (TextView) convertView
						.findViewById(R.id.addr);
				viewHolder.img_delete = (ImageView) convertView
						.findViewById(R.id.img_delete);
				viewHolder.pic_bg = (ImageView) convertView
						.findViewById(R.id.pic_bg);
				viewHolder.re_bright = (RelativeLayout) convertView
						.findViewById(R.id.re_bright);
			} else {
				viewHolder.tv_describe = (TextView) convertView
						.findViewById(R.id.tv_describe);
				viewHolder.addr = (TextView) convertView
						.findViewById(R.id.addr);
				viewHolder.img_delete = (ImageView) convertView
						.findViewById(R.id.img_delete);
				viewHolder.pic_bg = (ImageView) convertView
						.findViewById(R.id.pic_bg);
				viewHolder.imge_video = (ImageView) convertView
						.findViewById(R.id.imge_video);
				viewHolder.rela_show = (RelativeLayout) convertView
						.findViewById(R.id.rela_show);
			}

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

    
		
		viewHolder.tv_describe.setText(bean.getTitle());
		
		
		IApplication.getImageLoader().displayImage(bean.getImage_thumb_url(),
				viewHolder.pic_bg, IApplication.getOptionsBySquare());
		if(mode2 == type){
			// 102 out of 255 leaves the background at about 40% opacity.
			viewHolder.re_bright.getBackground().setAlpha(102);// 0~255透明度值
		}else{
			viewHolder.rela_show.getBackground().setAlpha(102);// 0~255透明度值
		}
		
	    //判断是否本地缓存，如果没有，则显示未缓存
	     if(mode2 == type) {
			//图片
			sqlBean = PicCacheDateService.getInstance(myCollectActivity).chaxun(list.get(position).getId());
			jindu = sqlBean.getWancheng();
			// A wancheng of "1" shows the cached label and "2" the downloading label; any other
			// value, null or empty included, shows not cached. For example, category "City" with
			// "2" reads "#City/下载中".
			if(!TextUtils.isEmpty(jindu)) {
					if (jindu.equals("1")) {
						state = "已缓存";
					} else if (jindu.equals("2")) {
							state = "下载中";
						} else {
							state = "未缓存";
						}
				viewHolder.addr.setText("#" + bean.getCategory_name() + "/" + state);
			} else {
	         viewHolder.addr.setText("#" + bean.getCategory_name() + "/ 未缓存");
			}
		} else {
			//视频
		
		sqlBean = VideoCacheDateService.getInstance(myCollectActivity).chaxun(list.get(position).getId());
		jindu = sqlBean.getWancheng();
			if(!TextUtils.isEmpty(jindu)) {
				if (jindu.equals("1")) {
					state = "已缓存";
				} else if (jindu.equals("2")) {
					state = "下载中";
				} else {
					state = "未缓存";
				}
			viewHolder.addr.setText("#" + bean.getCategory_name() + "/" + state);
			} else {
         viewHolder.addr.setText("#" + bean.getCategory_name() + "/ 未缓存");
			}
     }
		
		
		
		
		if (isEdit) {
			viewHolder.img_delete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.img_delete.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind, so a recycled icon acts on the bean and
		// position of the row it now shows.
		viewHolder.img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(IsLogin.equals("0")){
					noLoginDelete(bean.getId());
				}else{
					del_position = position;
					deleteAddr(bean.getId());
				}
				
			}
		});

		return convertView;
	}
	
	
	private void deleteAddr(String product_id) {
		// The id is appended to the delete endpoint with a trailing slash; the "delete" tag passed
		// along is what onFinish checks.
		url = HttpType.DELETECOLLECT+product_id+"/";
		request = HttpFactory.deleteCollect(url, myCollectActivity, MyCollectAdapter.this, "delete");
	}
	
	/*
	 * 未登录删除数据库数据
	 */
	public void noLoginDelete(String product_id){
		// No row is removed from list here; the visible list changes only through the activity's
		// NoLoginGetMyCollectList reload.
		NativeDateService.getInstance(myCollectActivity).deleteMyCollect(product_id);
		myCollectActivity.NoLoginGetMyCollectList();
		ToastUtil.makeText(myCollectActivity, "删除成功");
	}
	
	@Override
	public void onStartRequest(String threadName) {
		
	}
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		// Only successful replies tagged "delete" are handled; failures and other tags leave the
		// row in place.
		if (success && "delete".equals(threadName)) {
			JSONObject j;
			try {
				j = new JSONObject(respond);
				String code = j.getString("code");
				if ("100".equals(code)) {
					// Removes by the index saved at tap time, and calls NoData when that was the
					// last item, before the redraw.
					list.remove(del_position);
					if(list.size() == 0){
						myCollectActivity.NoData();
					}
					notifyDataSetChanged();
				}
			} catch (JSONException e) {
				// A malformed reply or a missing code field is only logged, and no row is removed.
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onCancel(String threadName) {
		
	}
	@Override
	public void onScokedTimeOut(boolean result) {
		
	}
	class ViewHolder {

		private TextView tv_describe;
		private TextView addr;
		private ImageView pic_bg;
		private ImageView img_delete;
		private ImageView imge_video;
		private RelativeLayout re_bright;
		private RelativeLayout rela_show;
	}
	public void setIsLogin(String IsLogin){
		this.IsLogin = IsLogin;
	}

}
