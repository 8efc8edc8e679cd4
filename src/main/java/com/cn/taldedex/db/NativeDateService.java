/*
 * Keeps the user's collected items in the mycollect table: InsertMyCollect adds a row from a
 * CollectBean, queryMyCollect and queryIdList read rows back, and the delete methods remove one
 * id, a comma-separated list of ids, or everything. getInstance must run first because it sets the
 * static helper. That helper is the shared MySqliteOpenHelper instance, so this service uses the
 * same connection as the other services. The read methods, deleteMyCollect and deleteAllCollect
 * close that connection when done, and the next call reopens it through getWritableDatabase.
 */
package com.cn.taldedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn.taldedex.entity.CollectBean;

import java.util.ArrayList;
import java.util.List;

public class NativeDateService {

	private static SQLiteOpenHelper helper;
	private static SQLiteDatabase db;
	private static NativeDateService Instance;

	public static NativeDateService getInstance(Context context) {
		if (Instance == null) {
			Instance = new NativeDateService();
			helper = MySqliteOpenHelper.getInstance(context);
		}
		return Instance;
	}

	/**
	 * Uses the db field, which only InsertMyCollect, queryMyCollect and queryIdList assign; before
	 * any of them runs it is null.
	 */
	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Writes on the caller's thread (run, not start): the services share one connection that their
	 * calls close, so a write on another thread could find it closed. Nothing checks for an existing
	 * id, so inserting the same id twice gives two rows. comments_count is never set and stays
	 * null.
	 */
	public void InsertMyCollect(final CollectBean bean) {
		new Thread() {
			public void run() {
				super.run();
				db = helper.getWritableDatabase();
				if (db.isOpen()) {
					db.query("mycollect", new String[] { "*" }, null,
							 null, null, null, null).close();
						ContentValues values = new ContentValues();
						values.put("id", bean.getId());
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
 
						db.insert("mycollect", "id", values);
				}
			};
		}.run();
	}

	/**
	 * Builds one bean per mycollect row, in table order, from twelve columns read as strings.
	 * comments_count is not read, so it stays unset on each bean. Closes the shared connection
	 * before returning.
	 */
	public List<CollectBean> queryMyCollect() {
		db = helper.getWritableDatabase();
		List<CollectBean> list = new ArrayList<CollectBean>();
		if (db.isOpen()) {
			Cursor cursor = db.query("mycollect", new String[] { "*" }, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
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
 
				
				list.add(bean);	
			}
			cursor.close();
		}
		db.close();
		return list;
	}
	
	
	/**
	 * Lists the id of every row, so an id inserted twice appears twice; an empty table gives an
	 * empty list. Closes the connection afterwards.
	 */
	public List<String> queryIdList() {
		db = helper.getWritableDatabase();
		List<String> list = new ArrayList<String>();
		if (db.isOpen()) {
			Cursor cursor = db.query("mycollect", new String[] { "*" }, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
							
				list.add(id);
			}
			cursor.close();
		}
		db.close();
		return list;
	}

	@SuppressWarnings("unused")
	public void deleteAllCollect() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = null;
			String[] whereArgs = null; 
			db.delete("mycollect", whereClause, whereArgs);
		}
		db.close();
	}

	@SuppressWarnings("unused")
	public void deleteShop(String content) {
		String[] shopids = convertStrToArray(content);
		for (int i = 0; i < shopids.length; i++) {
			String product_id = shopids[i];
			deleteMyCollect(product_id);

		}
	}

	/**
	 * split drops trailing empty strings, so "3,7," gives two ids; a null str throws
	 * NullPointerException.
	 */
	public static String[] convertStrToArray(String str) {
		String[] strArray = null;
		strArray = str.split(","); // 拆分字符为"," ,然后把结果交给数组strArray
		return strArray;
	}

	/**
	 * Removes every row with this id, duplicates included, then closes the shared connection.
	 */
	public void deleteMyCollect(String product_id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = "id = ?";
			String[] whereArgs = { product_id };
			db.delete("mycollect", whereClause, whereArgs);
		}
		db.close();
	}
}
