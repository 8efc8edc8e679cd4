/*
 * Shows a popup with one product's comments as a paged list, plus an input panel for posting a
 * comment. The constructor builds the views and requests page 1 at once; list replies come back in
 * onFinish tagged "gecommentlist", and post replies come back tagged "addcomment". Paging state is
 * shared by page, total_page and the stored flag "isCommentLoadOver" ("0" or "1"): onFinish
 * advances page after each page that is not the last, and onLoadMore reads the flag. The comment
 * button swaps the top and bottom bars for the input panel when isLogin is "1", or opens
 * LoginActivity otherwise. A successful post clears the field and reloads from page 1.
 */
package com.cn.taldedex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.taldedex.IApplication;
import com.cn.taldedex.R;
import com.cn.taldedex.activity.LoginActivity;
import com.cn.taldedex.adapter.CommentAdapter;
import com.cn.taldedex.entity.CommentBean;
import com.cn.taldedex.network.HttpCallback;
import com.cn.taldedex.network.HttpFactory;
import com.cn.taldedex.network.HttpRequest;
import com.cn.taldedex.network.HttpType;
import com.cn.taldedex.network.parsresponse.json.JsonCommonParse;
import com.cn.taldedex.utils.LogUtil;
import com.cn.taldedex.utils.NetworkUtil;
import com.cn.taldedex.utils.ToastUtil;
import com.cn.taldedex.utils.VirtualKeyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPop implements OnClickListener, HttpCallback {
	
        private PopupWindow window;
		Context context;
		public HttpRequest request = null;
		private String product_id,url;
		String isLogin;
		/**
		 * page is the 1-based number of the next page to request; total_page and total are taken
		 * from the latest list reply.
		 */
		private int page=1,height,total_page;
		private CommentAdapter adapter;
		/**
		 * Null until the first page-1 reply builds it, so every use checks for null or replaces
		 * it.
		 */
		private List<CommentBean> favorList;
		private SingleLayoutListView listView_comment;
		private LinearLayout lin_frist,lin_show;
        private ImageView img_dimss,img_cancel,img_sure;
        private TextView tv_descption,tv_commentcount,btn_comment;
        private RelativeLayout rel_top,rela_bottom,rela_noDate,rela_frist;
        private TextView count;
    	private EditText edit_content; 
		AddCommentPop  pop2;
		String content;
		int total;

	
	/**
	 * isLogin must not be null, because onClick calls equals on it; height is only stored. The
	 * first list request is sent before the caller can show the popup.
	 */
	public CommentPop(Context context,String product_id,String isLogin,int height) {
		this.context=context;
		this.product_id=product_id;
		this.isLogin=isLogin;
		this.height=height;
		initContentView(context);
		window.setAnimationStyle(R.style.head_pop_anim_style);
		getComentList();	
		}
	
    private void initContentView(Context context) {
    	View view = LayoutInflater.from(context).inflate(R.layout.popu_comment2 , null);
    	img_dimss = (ImageView) view.findViewById(R.id.img_dimss);
    	tv_descption=(TextView) view.findViewById(R.id.tv_descption);
    	tv_commentcount=(TextView) view.findViewById(R.id.tv_commentcount);
    	btn_comment=(TextView) view.findViewById(R.id.btn_comment);
    	listView_comment=(SingleLayoutListView) view.findViewById(R.id.listView_comment);
    	rel_top=(RelativeLayout) view.findViewById(R.id.rel_top);
    	rela_bottom=(RelativeLayout) view.findViewById(R.id.rela_bottom);
    	rela_noDate=(RelativeLayout) view.findViewById(R.id.rela_noDate);
        lin_frist = (LinearLayout) view.findViewById(R.id.lin_frist);
        img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
        img_sure = (ImageView) view.findViewById(R.id.img_sure);
        lin_show = (LinearLayout) view.findViewById(R.id.lin_show);
    	edit_content = (EditText) view.findViewById(R.id.edit_content);
    	count = (TextView) view.findViewById(R.id.count);
    	
    	img_dimss.setOnClickListener(this);
    	btn_comment.setOnClickListener(this);
    	rel_top.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        img_sure.setOnClickListener(this);
    	LogUtil.i("product_id=="+product_id);
       
      
       InputMethodManager imm = (InputMethodManager)edit_content.getContext()  
                .getSystemService(Context.INPUT_METHOD_SERVICE);  
       boolean m=imm.isActive(); 
       LogUtil.i("MMMMMM="+m);
       
    	url=HttpType.ADDCOMMENT+product_id+"/";
    	
    	 // xuNiHeight is a field with an initializer of 0; field initializers run before the
    	 // constructor body, so the value set here is kept. For the same reason, mTextWatcher and
    	 // allCount are ready before this method uses them.
    	 xuNiHeight=VirtualKeyUtil.getNavigationBarHeight(context);
    	 LogUtil.i("xuNiHeightxuNiHeightxuNiHeight="+xuNiHeight);
    	
    	// 有虚拟按键时，弹窗高度减去导航栏高度
    	if(xuNiHeight==0){
    	// With no navigation bar height reported, the popup fills the screen in both directions.
    	window = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT, true);
    	}else{
    		DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context
    				.getSystemService(Context.WINDOW_SERVICE);
    		manager.getDefaultDisplay().getMetrics(dm);
    		int screenHeight = dm.heightPixels;
    		// Example: a 1920 px display with a 144 px bar gives a popup 1776 px tall.
    		int newscreenHeight=screenHeight-xuNiHeight;
    		window = new PopupWindow(view, LayoutParams.MATCH_PARENT,newscreenHeight, true);
    	}
    	
		 window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		listView_comment.setCanRefresh(true);
		listView_comment.setAutoLoadMore(true);
		// Load-more starts off and is switched on only when a reply shows more pages remain.
		listView_comment.setCanLoadMore(false);
		// favorList is still null here; the adapter gets real data later through setData in
		// onFinish.
		adapter = new CommentAdapter(context,favorList);
    	listView_comment.setAdapter(adapter);
		
		listView_comment.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				// The null check covers a pull-to-refresh made before any page-1 reply has
				// arrived.
				if (favorList != null) {
					favorList.clear();
					adapter.notifyDataSetChanged();
				}
				page = 1;
				getComentList();
			}
		});

		listView_comment.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {			
			@Override
			public void onLoadMore() {
				
				NetworkUtil networkUtil = NetworkUtil.getInstance(context);
				if (!networkUtil.checkConnection()) {
					ToastUtil.MidToast(context, "网络出现异常");
					// Without this call, the load-more footer would stay in its loading state
					// after the offline toast.
					listView_comment.onLoadMoreComplete();
					return;
				}else{
					// page already holds the next page to fetch, because onFinish advances it only
					// while pages remain. After the last page it stays at total_page, so the
					// "isCommentLoadOver" flag decides the outcome.
					if(page <=total_page){
						// The flag is written by onFinish and by the else branch below; an unset
						// flag reads as "" and is treated like "0".
						String isLoadOver = IApplication.getInstance().getSp().getString("isCommentLoadOver", "");
						if (!isLoadOver.equals("1")) {
						getComentList();
						}else{
							NoData();
						}
					}else{
						// Reached only when page exceeds total_page. For example, a reply with
						// total 0 resets page to 1, and if that reply also reports total_page 0,
						// the next load-more lands here.
						IApplication.getInstance().saveValue("isCommentLoadOver",  "1");
						    ToastUtil.MidToast(context, "没有更多数据");
						    listView_comment.onLoadMoreComplete();
							listView_comment.setCanLoadMore(false);
							listView_comment.setAutoLoadMore(false);
							listView_comment.removeView();
					}								
				}
			}
		});
		

		edit_content.addTextChangedListener(mTextWatcher);
		
	
	}
    
    TextWatcher mTextWatcher = new TextWatcher() {  
        private CharSequence temp;  
        private int editStart ;  
        private int editEnd ;  
          
        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count) {  
            // temp keeps the whole current text, and afterTextChanged measures its length.
            temp = s;  
        }  
          
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
        }  
          
        @Override  
        public void afterTextChanged(Editable s) {  
            editStart = edit_content.getSelectionStart(); 
            editEnd = edit_content.getSelectionEnd();
            int len=temp.length(); 
            // Remaining characters are allCount minus the length, for example 200 - 37 = 163.
            // Nothing here clamps the result, so text longer than 200 characters gives a negative
            // number.
            int a=allCount-len;
			count.setText("还可以输入"+a+"个字");
			// Empty text shows the limit message instead of a remaining count.
			if(len==0){
				count.setText("限制200字");
			}
         }  
    };  
    
    
	public void getComentList() {
		// Every request asks for 30 comments, and page is sent as text; the reply is matched by
		// the tag "gecommentlist".
		String num = "30";
		request = HttpFactory.getComentList(context, this, product_id,
				page + "",num, "gecommentlist");

	}
	
	

	public void addComent(String content){
	// The text sent is read again from the field and trimmed, rather than taken from the content
	// parameter.
	String  s=edit_content.getText().toString().trim();
	LogUtil.i("评论="+s);
	request = HttpFactory.AddComment(url,context, this,s,"addcomment");
	}
	

	@Override
	public void onStartRequest(String threadName) {

	}
	/**
	 * mVisibleHeight is the baseline visible-frame height kept by getKeyboardHeight; it is 0 until
	 * that method first runs.
	 */
	int mVisibleHeight;
	private int screenHeight = 0;
	@Override
	public void onFinish(boolean success, String respond, String threadName) {
		// Any reply ends the pull or load-more that asked for it; a full page sets the list's state below.
		listView_comment.onRefreshComplete();
		listView_comment.onLoadMoreComplete();
		if (success) {
			if(threadName.equals("gecommentlist")){//获取评论列表
				 try {
					 String code;
					 JSONObject jo = new JSONObject(respond);
					 code = jo.getString("code");
					 // Only code "100" changes the list; other codes leave the list and paging
					 // state as they were.
					 if("100".equals(code)){
						 JSONArray ja = jo.optJSONArray("contents");
						 JSONObject jo1 = jo.optJSONObject("page");
						 // A non-numeric value throws NumberFormatException, which the
						 // JSONException catch below does not handle.
						 total_page=Integer.parseInt(jo1.getString("total_page"));
						 LogUtil.i("total_page===="+total_page);
						 total=Integer.parseInt(jo1.getString("total")); 
						
						 updateCount();
						 
						 // With zero comments, the empty view replaces the list, and the stored
						 // flag decides whether load-more stays enabled.
						 if(total==0){
							 page=1;
							 NoData();
							 String isLoadOver = IApplication.getInstance().getSp().getString("isCommentLoadOver", "");
								if (!isLoadOver.equals("1")) {
									listView_comment.setCanLoadMore(true);
									listView_comment.setAutoLoadMore(true);
									listView_comment.onLoadMoreComplete();
								}else{
									listView_comment.setCanLoadMore(false);
									listView_comment.setAutoLoadMore(false);
									listView_comment.removeView();
								}
							 listView_comment.onRefreshComplete();
							
						 }
						 else{
							 // Page 1 replaces the list with a new one; later pages append to the
							 // adapter's current list.
							 if(page==1){
								favorList = new ArrayList<CommentBean>();
								favorList.addAll(new JsonCommonParse().parseJsonArray(ja, CommentBean.class));
		                        adapter.setData(favorList);	
		                        // Example with total_page 3: after the page-1 reply, page becomes
		                        // 2 and the flag is "0"; after the page-3 reply, page stays 3 and
		                        // the flag becomes "1".
		                        if(page<total_page){
									page++;
									IApplication.getInstance().saveValue("isCommentLoadOver",  "0");
			            	        listView_comment.onRefreshComplete();
									listView_comment.setCanLoadMore(true);
									listView_comment.setAutoLoadMore(true);
									listView_comment.onLoadMoreComplete();
								}else{
									    IApplication.getInstance().saveValue("isCommentLoadOver",  "1");
									    listView_comment.onRefreshComplete();
										listView_comment.setCanLoadMore(false);
										listView_comment.setAutoLoadMore(false);
										listView_comment.removeView();
								}
		                        listView_comment.setVisibility(View.VISIBLE);
		                        rela_noDate.setVisibility(View.GONE);
							 }else{
								  // Appends to the list the adapter already holds, so earlier
								  // pages stay in place.
								  favorList = adapter.getAllShopList();
									favorList.addAll(new JsonCommonParse().parseJsonArray(ja, CommentBean.class));
									adapter.setData(favorList);
									if(page<total_page){
										IApplication.getInstance().saveValue("isCommentLoadOver",  "0");
										page++;
						            	listView_comment.onRefreshComplete();
										listView_comment.setCanLoadMore(true);
										listView_comment.setAutoLoadMore(true);
										listView_comment.onLoadMoreComplete();
									}else{
										IApplication.getInstance().saveValue("isCommentLoadOver",  "1");
										listView_comment.onLoadMoreComplete();
									    listView_comment.setCanLoadMore(false);
									    listView_comment.setAutoLoadMore(false);
									    listView_comment.removeView();
									}
							 }
							 adapter.notifyDataSetChanged();   
						}											 
				     }
					} catch (JSONException e) {
				       e.printStackTrace();
			        }
			     }else if (threadName.equals("addcomment")) {// 添加评论
				     try {
					   String code;
					   JSONObject jo = new JSONObject(respond);
					   code = jo.getString("code");
					   if ("100".equals(code)) {
						  ToastUtil.makeText(context, "评论成功");
						  // On success the field is cleared, the input panel is replaced by the
						  // top and bottom bars, and the list reloads from page 1.
						  edit_content.setText("");
						  InputMethodManager imm=(InputMethodManager) context
		                          .getSystemService(Context.INPUT_METHOD_SERVICE);
		                  imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
		                  rela_bottom.setVisibility(View.VISIBLE);
	                      rel_top.setVisibility(View.VISIBLE);
		                  lin_show.setVisibility(View.GONE);
		                  // Resetting page first makes the reply take the page-1 branch, which
		                  // replaces the list so the new comment is included.
		                  page = 1;
		                  getComentList();
		        	      // This runs before the reload reply arrives, so it redraws the current
		        	      // data; the new page is drawn when onFinish handles that reply.
		        	      adapter.notifyDataSetChanged();   
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	
	/**
	 * Swaps the list for the empty-state layout; the page-1 branch in onFinish swaps them back.
	 */
	private void NoData(){
		listView_comment.setVisibility(View.GONE);
		rela_noDate.setVisibility(View.VISIBLE);
	}
	
	private void updateCount(){
		if(!TextUtils.isEmpty(total+"")){
		  // Example: total 12 gives "——12条评论——".
		  tv_commentcount.setText("——"+total+"条评论——");
		}else{
		  tv_commentcount.setText("——0条评论——");	
		}
	}
	

	@Override
	public void onCancel(String threadName) {
			
	}

	@Override
	public void onScokedTimeOut(boolean result) {
		
	}
	
	
	public void dismiss() {
		window.dismiss();
	}

	/**
	 * Character limit used by mTextWatcher for the remaining-count label.
	 */
	int allCount=200;
    
	public void show(View view) {
		// Placed at the start edge with 25 px offsets; the popup size was fixed in
		// initContentView.
		window.showAtLocation(view, Gravity.START, 25, 25);    
	}

	int xuNiHeight=0;
	
	@Override
	public void onClick(View v) {
		        switch (v.getId()) {
				// Tapping the top area or the dismiss image closes the popup.
				case R.id.rel_top:
				case R.id.img_dimss:   
					window.dismiss();
					break;

				case R.id.img_sure:
					// In this layout, img_sure closes the input panel and the keyboard without
					// sending anything.
					rela_bottom.setVisibility(View.VISIBLE); 
					rel_top.setVisibility(View.VISIBLE);
					lin_show.setVisibility(View.GONE);
					 InputMethodManager imm2=(InputMethodManager) edit_content.getContext()
	                         .getSystemService(Context.INPUT_METHOD_SERVICE);
	                 imm2.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
					break;
				case R.id.img_cancel:
                   // In this layout, img_cancel is the send action; blank or whitespace-only text
                   // shows a toast and nothing is sent.
                   content=edit_content.getText().toString().trim();
                   if(TextUtils.isEmpty(content)){
                	   ToastUtil.makeText(context, "评论能容不能为空");
                   }else{
                	   addComent(content);
                   }
					break;

				case R.id.btn_comment:
					// Only the exact string "1" opens the input panel; any other value closes the
					// popup and starts LoginActivity.
					if(isLogin.equals("1")){
						rela_bottom.setVisibility(View.GONE); 
						rel_top.setVisibility(View.GONE);
						lin_show.setVisibility(View.VISIBLE);
						// 235 of 255 makes the panel background slightly see-through.
						lin_show.getBackground().setAlpha(235);
						edit_content.requestFocus();
						 InputMethodManager imm=(InputMethodManager) edit_content.getContext()  
			                      .getSystemService(Context.INPUT_METHOD_SERVICE);  
			              // Toggling shows the keyboard when it is hidden, after focus has moved
			              // to the field.
			              imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
					}else{
						window.dismiss();
						Intent intent=new Intent(context,LoginActivity.class);
						context.startActivity(intent);
					}
					break;

				default:
					break;
				}
	}
	//获取键盘高度  
    private void getKeyboardHeight(){  
        Rect r = new Rect();  
        /** 
         * 获取当前界面可视部分 
         */  
        lin_frist.getWindowVisibleDisplayFrame(r);  
        // The first call stores the visible height as the baseline; later calls update and log it
        // only when the height has changed, for example after the keyboard opens.
        int  visibleHeight = r.height();  
        if(mVisibleHeight == 0){  
            mVisibleHeight = visibleHeight;  
        }else {  
            if(mVisibleHeight == visibleHeight){  
                return;  
            }  
            mVisibleHeight = visibleHeight;  
            LogUtil.i("gaodu=="+mVisibleHeight);
        } 
    }
    
}
