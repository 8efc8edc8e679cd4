/*
 * Lists picture items saved in the local cache database and opens DetailActivity for a tapped row,
 * with an edit mode passed to PicCacheVideoAdapter. initView loads the list through
 * GetMyPicCacheList, and when no rows exist the rela_noDate view takes the list's place. setEdit
 * remembers the mode, so a later GetMyPicCacheList applies it to the new adapter.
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
import com.cn.taldedex.adapter.PicCacheVideoAdapter;
import com.cn.taldedex.base.BaseFragment;
import com.cn.taldedex.db.PicCacheDateService;
import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.view.SingleLayoutListView;

import java.io.Serializable;
import java.util.List;

/**
 * 我的图片缓存
 * 
 */
public class PicCacheFramgent extends BaseFragment {
	/**
	 * Used as the context for database queries and to start DetailActivity; set in onAttach by a
	 * cast that throws for any other host activity.
	 */
	private CacheManagerActivity cacheManagerActivity;
	/**
	 * 用于显示的listView
	 */
	SingleLayoutListView listView_picture;
	/**
	 * 没有数据时的显示
	 */
	private RelativeLayout rela_noDate;
	private PicCacheVideoAdapter adapter;
	/**
	 * 是否处于编辑状态
	 */
	private boolean isEdit;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			cacheManagerActivity = (CacheManagerActivity) activity;
		}
	}

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pic_cache_list_fragment, container,
				false);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		listView_picture = (SingleLayoutListView) view
				.findViewById(R.id.listView_picture);
		rela_noDate = (RelativeLayout) view.findViewById(R.id.rela_noDate);
		GetMyPicCacheList();
	}

	/**
	 * 查询数据库，得到我的图片缓存列表
	 */
	public void GetMyPicCacheList() {
		// Queries the database on each call, so calling it again rebuilds the adapter from the
		// current rows.
		final List<CollectBean> List = PicCacheDateService.getInstance(
				cacheManagerActivity).queryMyCache();
		LogUtil.i("List==" + List);
		if (List.size() > 0) {
			adapter = new PicCacheVideoAdapter(this, List);
			listView_picture.setAdapter(adapter);
			// 刷新适配器是否处于编辑状态
			adapter.setEdit(isEdit);
			listView_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long l) {
					Intent intent = new Intent(cacheManagerActivity,
							DetailActivity.class);
					// position - 1 maps the list row to a List index, so row 1 opens item 0.
					intent.putExtra("position", position - 1 + "");
					LogUtil.i("position==" + position);
					intent.putExtra("list", (Serializable) List);
					// The detail screen gets the whole cache as one page: total is the list size
					// and both page counts are "1", so 5 cached rows give total "5". mode is read
					// from the clicked item, not from a fixed value.
					intent.putExtra("total", List.size() + "");
					intent.putExtra("total_page", "1");
					intent.putExtra("cur_page", "1");
					intent.putExtra("mode", List.get(position - 1).getMode());
					intent.putExtra("jinru", "1");
					intent.putExtra("jin", "no");
					cacheManagerActivity.startActivity(intent);
				}
			});
		} else {
			NoData();
			// The list gets an adapter over the empty result as well, even though it is hidden.
			adapter = new PicCacheVideoAdapter(this, List);
			listView_picture.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void setListener() {

	}

	@Override
	public void processLogic() {

	}

	/**
	 * 设置列表是否处于编辑模式,是否改变 显示模式
	 * 
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		// Queries again and forwards the mode to the adapter only when rows exist; isEdit is
		// stored either way for the next GetMyPicCacheList.
		final List<CollectBean> cacheList = PicCacheDateService.getInstance(
				cacheManagerActivity).queryMyCache();
		if (cacheList.size() > 0) {
			adapter.setEdit(isEdit);
		}
		this.isEdit = isEdit;
	}
	/**
	 * 没有缓存
	 */
	public void NoData(){
		// Swaps the list for the rela_noDate placeholder.
		listView_picture.setVisibility(View.GONE);
		rela_noDate.setVisibility(View.VISIBLE);
	}
}
