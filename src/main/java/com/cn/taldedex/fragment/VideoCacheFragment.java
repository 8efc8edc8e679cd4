/*
 * Shows the list of cached videos inside a CacheManagerActivity. initView finds the list and
 * empty-state views and loads rows from VideoCacheDateService right away. With rows, it sets a
 * click handler that opens DetailActivity with the whole list; with none, it switches to the
 * empty-state layout. setEdit stores edit mode in isEdit, so a later reload applies it to the new
 * adapter.
 */
package com.cn.taldedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.cn.taldedex.R;
import com.cn.taldedex.activity.CacheManagerActivity;
import com.cn.taldedex.activity.DetailActivity;
import com.cn.taldedex.adapter.VRCacheVideoAdapter;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.db.VideoCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.List;

//下载完成的视频
public class VideoCacheFragment extends BaseFragment {
	SingleLayoutListView listView_video;
	private RelativeLayout rela_noDate;
	private VRCacheVideoAdapter adapter;
	private boolean isEdit;
	private CacheManagerActivity cacheManagerActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// The cast throws ClassCastException when the fragment is attached to any other
			// activity type. This reference is the Context for the database query and for starting
			// DetailActivity.
			cacheManagerActivity = (CacheManagerActivity) activity;
		}
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.video_cache_list_fragment,
				container, false);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		listView_video = (SingleLayoutListView) view
				.findViewById(R.id.listView_video);
		rela_noDate = (RelativeLayout) view.findViewById(R.id.rela_noDate);
		// Loading runs only after both views are found, because NoData and setAdapter need them.
		GetMyVideoCacheList();
	}

	@Override
	public void processLogic() {
		
	}

	@Override
	public void setListener() {
		
	}

	
	public void GetMyVideoCacheList() {
		final List<CollectBean> cacheList = VideoCacheDateService
				.getInstance(cacheManagerActivity).queryMyCache();
		LogUtil.i("List=="+cacheList);
		if (cacheList.size()>0) {
			adapter = new VRCacheVideoAdapter(this, cacheList);
			listView_video.setAdapter(adapter);
			// Applying the stored flag after creating the adapter keeps edit mode when the list is
			// rebuilt.
			adapter.setEdit(isEdit);
			listView_video
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(cacheManagerActivity,
									DetailActivity.class);
							// The click position is reduced by one before indexing and before
							// being sent as a string, so position 1 maps to cacheList index 0.
							intent.putExtra("position", position - 1 + "");
							LogUtil.i("position=="+position);
							// The whole cache goes to DetailActivity as one Serializable extra,
							// with total set to its size and both page values "1", so it is
							// treated as a single page.
							intent.putExtra("list",
									(Serializable) cacheList);
							intent.putExtra("total", cacheList.size() + "");
							intent.putExtra("total_page", "1");
							intent.putExtra("cur_page", "1");
							intent.putExtra("mode",
									cacheList.get(position - 1).getMode());
							
							intent.putExtra("jinru", "1");
							intent.putExtra("jin", "no");

							cacheManagerActivity.startActivity(intent);
						}
					});
		}else{
			NoData();
			// Even when empty, a fresh adapter replaces any rows left from an earlier load.
			adapter = new VRCacheVideoAdapter(this, cacheList);
			listView_video.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}

	public void setEdit(boolean isEdit) {
		// Each call re-queries the cache. The adapter gets the flag only when rows exist, but
		// isEdit is stored either way for the next GetMyVideoCacheList.
		List<CollectBean> cacheList = VideoCacheDateService
				.getInstance(cacheManagerActivity).queryMyCache();
		if (cacheList.size()>0 && adapter != null) {
			adapter.setEdit(isEdit);
		}
		this.isEdit = isEdit;
	}

	public void NoData() {
		rela_noDate.setVisibility(View.VISIBLE);
		listView_video.setVisibility(View.GONE);
	}

}
