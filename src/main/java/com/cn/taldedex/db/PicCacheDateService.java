/*
 * Keeps downloaded picture entries in the piccache table, one CollectBean per row, keyed by pid;
 * the update methods rewrite the wancheng and myurl columns. getInstance must run first, since it
 * sets the static helper, which it shares with the other services through MySqliteOpenHelper. The
 * db field holds the connection fetched last. Apart from close, only update closes that
 * connection, so a close from another service also closes it here, and the next
 * getWritableDatabase call reopens it.
 */
package com.cn.taldedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn.taldedex.entity.CollectBean;
import com.cn.taldedex.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the piccache table, with rows matched by pid. isHasNum holds the row count of
 * the most recent ifHasThisId or chaxun lookup, and is -1 before the first lookup.
 */
public class PicCacheDateService {

	
	
	private static SQLiteOpenHelper helper;
	private static SQLiteDatabase db;
	private static PicCacheDateService Instance;
	private int isHasNum=-1;

	public static PicCacheDateService getInstance(Context context) {
		if (Instance == null) {
			Instance = new PicCacheDateService();
			helper = MySqliteOpenHelper.getInstance(context);
		}
		return Instance;
	}

	/**
	 * Uses the db field, which stays null until a method that assigns it has run; the delete
	 * methods use local variables and never set it.
	 */
	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}
	
	
	
	/**
	 * The count is taken on the caller's thread because run is called directly, so the value
	 * returned is the one just stored. If the connection is not open, the field keeps its previous
	 * value, so with no earlier lookup the call returns -1.
	 */
	public int ifHasThisId(final CollectBean bean) { 
		new Thread() {
			public void run() { 
				db = helper.getWritableDatabase(); 
				if (db.isOpen()) { 
					// The pid is bound as a parameter rather than pasted into the SQL, so any
					// characters in the id are matched literally.
					Cursor cursor =  db.rawQuery("select * from piccache where pid=? ", new String[]{bean.getId()});
					isHasNum = cursor.getCount();
					cursor.close();
				}
			};
		}.run();	  
		return isHasNum;  
	} 
	
 
   
	/**
	 * Inserts only when no row with this pid exists yet, so calling again for the same id adds
	 * nothing. The count and the insert run on the caller's thread (run, not start): the services
	 * share one connection that their calls close, so a write on another thread could find it closed.
	 */
	public void InsertMyVideoCache(final CollectBean bean) {
		new Thread() {
			public void run() {
				super.run();
				db = helper.getWritableDatabase();			 
					Cursor cursor =  db.rawQuery("select * from piccache where pid=? ", new String[]{bean.getId()});
					// This local count shadows the field, so an insert leaves the isHasNum field
					// unchanged.
					int isHasNum = cursor.getCount();
					cursor.close();
					 if (isHasNum==-1) { 
						 return;
					}
				 
					if(isHasNum==0){
					if (db.isOpen()) {
						ContentValues values = new ContentValues();
						values.put("pid", bean.getId());
						values.put("category_name", bean.getCategory_name());
						values.put("title", bean.getTitle()); 
						values.put("description", bean.getDescription());
						values.put("mode", bean.getMode());
						values.put("product_url", bean.getProduct_url());
						values.put("image_thumb_url",bean.getImage_thumb_url());
						values.put("download_url", bean.getDownload_url());
						values.put("total_time", bean.getTotal_time());
						values.put("created_time", bean.getCreated_time());
						values.put("favorite_count", bean.getFavorite_count());
						values.put("shared_count", bean.getShared_count());
						values.put("wancheng",bean.getWancheng());
						values.put("jindu",bean.getJindu());
						values.put("myurl",bean.getMyurl());

						db.insert("piccache", null, values);
					} 
				 }
			};
				                                           
		}.run();
	}

	/**
	 * Returns every piccache row in table order, with fifteen columns copied into a bean and pid
	 * going into id. An empty table or a closed connection gives an empty list. Each pid read is
	 * passed to LogUtil.i.
	 */
	public List<CollectBean> queryMyCache() {
		db = helper.getWritableDatabase();
		List<CollectBean> list = new ArrayList<CollectBean>();
		if (db.isOpen()) {
			Cursor cursor = db.query("piccache", new String[] { "*" }, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("pid"));
				LogUtil.i("aaaaaaaaaaaa查询到"+id);
				String category_name = cursor.getString(cursor.getColumnIndex("category_name"));
				String title = cursor.getString(cursor
						.getColumnIndex("title"));

				String description = cursor.getString(
						cursor.getColumnIndex("description"));
				String mode = cursor.getString(cursor
						.getColumnIndex("mode"));
				String product_url = cursor.getString(cursor.getColumnIndex("product_url"));

				String image_thumb_url = cursor.getString(cursor
						.getColumnIndex("image_thumb_url"));
				String download_url = cursor.getString(
						cursor.getColumnIndex("download_url"));
				String total_time = cursor.getString(cursor
						.getColumnIndex("total_time"));
				String created_time = cursor.getString(cursor.getColumnIndex("created_time"));

				String favorite_count = cursor.getString(cursor
						.getColumnIndex("favorite_count"));
				String shared_count = cursor.getString(
						cursor.getColumnIndex("shared_count"));
				
				String wancheng  = cursor.getString(cursor.getColumnIndex("wancheng"));
				String jindu  = cursor.getString(cursor.getColumnIndex("jindu"));
				String myurl  = cursor.getString(cursor.getColumnIndex("myurl"));
 

				CollectBean bean = new CollectBean();
				bean.setId(id);
				bean.setCategory_name(category_name);
				bean.setTitle(title);
				bean.setDescription(description);
				bean.setMode(mode);
				bean.setProduct_url(product_url);
				bean.setImage_thumb_url(image_thumb_url);
				bean.setDownload_url(download_url);
				bean.setTotal_time(total_time);
				bean.setCreated_time(created_time);
				bean.setFavorite_count(favorite_count);
				bean.setShared_count(shared_count);
				bean.setWancheng(wancheng);
				bean.setJindu(jindu);
				bean.setMyurl(myurl); 
				list.add(bean);	
			}
			cursor.close();
		}else {
			return list;
		}
		return list;
	}
	
	/**
	 * Returns one bean per row with only id set, taken from pid; every other field of the bean is
	 * left unset.
	 */
	public List<CollectBean> queryIdList() {
		db = helper.getWritableDatabase();
		List<CollectBean> list = new ArrayList<CollectBean>();
		if (db.isOpen()) {
			Cursor cursor = db.query("piccache", new String[] { "*" }, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("pid")); 
				CollectBean bean =new CollectBean();
				bean.setId(id);							
				list.add(bean);
			}
			cursor.close();
		}else {
			return list;
		}
		return list;
	} 

	
	/**
	 * Returns a new bean in every case: with no matching row it comes back empty, and with matches
	 * it is filled from the first row only. Also sets isHasNum to the number of matching rows, 0
	 * when nothing matches.
	 */
	public CollectBean chaxun(String prodctid){
		db = helper.getWritableDatabase();
    	CollectBean bean=new  CollectBean();
		 if (db.isOpen()) {
			 Cursor cursor =  db.rawQuery("select * from piccache where pid=? ", new String[]{prodctid});
			isHasNum = cursor.getCount();
				 if (isHasNum==-1) { 
					 return bean;
				 }else if(isHasNum==0){
					 cursor.close();
					 return bean;					 
				 }
			 
            if (cursor.moveToFirst()) { 
    			String id = cursor.getString(cursor.getColumnIndex("pid"));
    			String category_name = cursor.getString(cursor.getColumnIndex("category_name"));
    			String title = cursor.getString(cursor
    						.getColumnIndex("title"));

    			String description = cursor.getString(
    						cursor.getColumnIndex("description"));
    			String mode = cursor.getString(cursor
    						.getColumnIndex("mode"));
    			String product_url = cursor.getString(cursor.getColumnIndex("product_url"));

    			String image_thumb_url = cursor.getString(cursor
    						.getColumnIndex("image_thumb_url"));
    			String download_url = cursor.getString(
    						cursor.getColumnIndex("download_url"));
    			String total_time = cursor.getString(cursor
    						.getColumnIndex("total_time"));
    			String created_time = cursor.getString(cursor.getColumnIndex("created_time"));
    			String favorite_count = cursor.getString(cursor
    						.getColumnIndex("favorite_count"));
    			String shared_count = cursor.getString(
    						cursor.getColumnIndex("shared_count"));
    			
    			String wancheng  = cursor.getString(cursor.getColumnIndex("wancheng"));
    			String jindu  = cursor.getString(cursor.getColumnIndex("jindu"));
    			String myurl  = cursor.getString(cursor.getColumnIndex("myurl"));
    			
    			
    			
    			bean.setId(id);
    			bean.setCategory_name(category_name);
    			bean.setTitle(title);
    			bean.setDescription(description);
    			bean.setMode(mode);
    			bean.setProduct_url(product_url);
    			bean.setImage_thumb_url(image_thumb_url);
    			bean.setDownload_url(download_url);
    			bean.setTotal_time(total_time);
    			bean.setCreated_time(created_time);
    			bean.setFavorite_count(favorite_count);
    			bean.setShared_count(shared_count);
    			bean.setWancheng(wancheng);
    			bean.setJindu(jindu);
    			bean.setMyurl(myurl); 
            }
            cursor.close();
		 }
            return bean;
	}
	
	
	/**
	 * Walks all rows until the first whose pid equals the bean's id, then updates wancheng for
	 * every row with that pid. getId must not be null, since equals is called on it. Returns the
	 * same bean it was given; no row changes when the id is absent.
	 */
	public CollectBean uodatetype(CollectBean collectBean) {
		db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("piccache", new String[] { "*" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("pid"));
				if (collectBean.getId().equals(id)) {
					ContentValues values = new ContentValues();
					// Writing pid back with its own value leaves the key unchanged; the where
					// clause alone picks the rows.
					values.put("pid", collectBean.getId());                    
					values.put("wancheng", collectBean.getWancheng());                   
 
					db.update("piccache", values, "pid = ?", new String[] { id });
					break;
				}
			}
			cursor.close();
		}
		return collectBean;
	}
	
	/**
	 * The query already filters by pid, so the first row read matches and wancheng is updated for
	 * all rows with that pid; with no match nothing changes. This is the only method here besides
	 * close that closes the connection afterwards.
	 */
	public void update(String prodctid,String wancheng){
		db = helper.getWritableDatabase();
		 if (db.isOpen()) { 
			 Cursor cursor =  db.rawQuery("select * from piccache where pid=? ", new String[]{prodctid});
	    	while (cursor.moveToNext()) { 
	    		String id = cursor.getString(cursor.getColumnIndex("pid"));
				if (prodctid.equals(id)) {
					ContentValues values = new ContentValues();
					values.put("wancheng",wancheng);                   
					db.update("piccache", values, "pid = ?", new String[] { id });
					break;
				}
			}
	    	cursor.close();
		 }
		 db.close();
	}
		
		

	
	
	
	/**
	 * Same scan as uodatetype, but stores the bean's myurl instead of wancheng and returns the
	 * bean unchanged.
	 */
	public CollectBean savepath(CollectBean collectBean) {
		db = helper.getWritableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.query("piccache", new String[] { "*" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("pid"));
				if (collectBean.getId().equals(id)) {
					ContentValues values = new ContentValues();
					values.put("pid", collectBean.getId());                   
					values.put("myurl", collectBean.getMyurl());                    
 
					db.update("piccache", values, "pid = ?", new String[] { id });
					break;
				}
			}
			cursor.close();
		}
		return collectBean;
	}
	
	 
 
	/**
	 * Takes the id and path as strings rather than a bean, scans the whole table for that pid and
	 * writes mypath into myurl. Unlike update, it leaves the connection open.
	 */
	public void savepath2(String prodctid,String mypath) {
		db = helper.getWritableDatabase();
		 if (db.isOpen()) {
			 Cursor cursor = db.query("piccache", new String[] { "*" }, null, null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("pid"));
				 
				if (prodctid.equals(id)) {
					ContentValues values = new ContentValues();
					values.put("pid", prodctid);                   
					values.put("myurl", mypath);                   
					db.update("piccache", values, "pid = ?", new String[] { id });
					break;
				}
			}
			cursor.close();
		 }
	}

	@SuppressWarnings("unused")
	public void deleteAllCollect() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = null;
			String[] whereArgs = null; 
			db.delete("piccache", whereClause, whereArgs);
		}
	}

	@SuppressWarnings("unused")
	public void deleteShop(String content) {
		String[] shopids = convertStrToArray(content);
		for (int i = 0; i < shopids.length; i++) {
			String pid = shopids[i];
			deleteMyCache(pid);

		}
	}

	/**
	 * split drops trailing empty strings, so "5,9," still gives two pids; a null str throws
	 * NullPointerException.
	 */
	public static String[] convertStrToArray(String str) {
		String[] strArray = null;
		strArray = str.split(","); // 拆分字符为"," ,然后把结果交给数组strArray
		return strArray;
	}

	/**
	 * Removes every row with this pid and leaves the shared connection open.
	 */
	public void deleteMyCache(String pid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = "pid = ?";
			String[] whereArgs = { pid };
			db.delete("piccache", whereClause, whereArgs);
		}
	}
}
