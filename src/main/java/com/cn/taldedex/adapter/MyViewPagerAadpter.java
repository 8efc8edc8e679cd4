/*
 * Pages through a list of CollectBean thumbnails, one page per item, each with a counter that
 * shows the page number against a total string supplied by the caller. destroyItem pushes removed
 * page views onto mViewCache. instantiateItem takes views from the front of that cache before
 * inflating a new one, so swiping reuses views instead of inflating one per page. The view
 * returned by instantiateItem is itself the page key that isViewFromObject compares against.
 */
package com.cn.taldedex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.entity.CollectBean;

import java.util.LinkedList;
import java.util.List;

/**
 * 适配器：绑定数据，为每一个列表项初始化布局
 */
public class MyViewPagerAadpter extends PagerAdapter {
  
    private List<CollectBean>                 datas;
    private Context                                         mContext;
    private LinkedList<View>                             mViewCache          = null;
    private LayoutInflater                                 mLayoutInflater      = null;
    /**
     * Used as the counter's denominator as given; it is not compared with datas.size().
     */
    String total;
    String position;
    
    public MyViewPagerAadpter(List<CollectBean> datas, Context mContext, String total, String position) {
        this.datas= datas;
        this.mContext = mContext;
        this.total = total;
        this.position = position;
        mLayoutInflater = LayoutInflater.from(mContext);
        mViewCache = new LinkedList<View>();
    }
    

    @Override  
    public int getCount() {
        return datas.size();
    }

    @Override    
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, since instantiateItem returns the view as the object.
        return view ==object;
    }

    @Override  
    public int getItemPosition(Object object) {
        // Keeps the default result, which leaves existing pages in place, so setData's
        // notifyDataSetChanged does not rebind pages already created.
        return super.getItemPosition(object);
    }   
    
    @Override    
    public Object instantiateItem(ViewGroup container, int position) {
    	
    	View contentView = null;
        ViewHolder holder = null;
        
    	// With an empty cache a new page is inflated, and its two views are stored in a holder
    	// kept as the view's tag.
    	if (mViewCache.size() == 0) {
            contentView = mLayoutInflater.inflate(R.layout.viewpager_items,null, false);
            ImageView vr_imge = (ImageView) contentView.findViewById(R.id.vr_imge);
            TextView tv_count = (TextView) contentView.findViewById(R.id.tv_count);
            
            holder = new ViewHolder();
            holder.vr_imge = vr_imge;
            holder.tv_count = tv_count;
            contentView.setTag(holder);
            
        } else {
            // A reused page brings its holder from the tag; both views are refilled below for the
            // new position.
            contentView = mViewCache.removeFirst();
            holder = (ViewHolder) contentView.getTag();
        }
    	
    	IApplication.getImageLoader().displayImage(datas.get(position).getImage_thumb_url(), holder.vr_imge,
				IApplication.getOptionsBySquare());
    	// The position parameter shadows the field of the same name. For example, page index 2
    	// with total "10" reads "3/10".
    	holder.tv_count.setText((position + 1) + "/"+total);
        container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return contentView;
    }  

    @Override  
    public void destroyItem(ViewGroup container, int position, Object object) {
    	 View contentView = (View) object;
         container.removeView(contentView);
         // Keeps the removed view so the next instantiateItem can reuse it.
         mViewCache.add(contentView);
        
    }
  
    /**
     * ViewHolder class.
     */
    public final class ViewHolder {
    	private ImageView vr_imge;
    	private TextView tv_count;
    	
    }

	public void setData(List<CollectBean> list) {
		// Replaces the data and notifies, which changes getCount for the pager.
		this.datas = list;
		notifyDataSetChanged();
	}

	public List<CollectBean> getAllShopList() {
		return datas;
	}
}
