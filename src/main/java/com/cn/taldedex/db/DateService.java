/*
 * Stores and reads video cache rows in the vrcache table created by MySqliteOpenHelper.
 * getInstance must run first, since it sets the static helper every other method uses; contexts
 * passed on later calls are ignored. Each method fetches the connection through
 * getWritableDatabase. The query and delete methods close it afterwards, so the next call reopens
 * it.
 */
package com.cn.taldedex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cn.taldedex.entity.VideoCacheBean;

import java.util.ArrayList;
import java.util.List;

public class DateService {

	private static SQLiteOpenHelper helper;
	private static SQLiteDatabase db;
	private static DateService Instance;

	public static DateService getInstance(Context context) {
		if (Instance == null) {
			Instance = new DateService();
			helper =  MySqliteOpenHelper.getInstance(context);
		}
		return Instance;
	}

	/**
	 * Acts on the db field, which only InsertVideoCache and queryCacheSearch assign; if neither
	 * has run yet, db is still null.
	 */
	public void close() {
		if (db.isOpen()) {
			db.close();
		}
	}

 
	/**
	 * Writes on the caller's thread (run, not start): the services share one connection that their
	 * calls close, so a write on another thread could find it closed.
	 */
	public void InsertVideoCache(final VideoCacheBean bean) {
		new Thread() {
			public void run() {
				super.run();
				db = helper.getWritableDatabase();
				if (db.isOpen()) {
					ContentValues values = new ContentValues();
					values.put("id", bean.getId());
					values.put("image", bean.getImage());
					values.put("total_time", bean.getTotal_time());
					values.put("link_url", bean.getLink_url());
					values.put("description", bean.getDescription());
					values.put("cahepath", bean.getCahepath());
					db.insert("vrcache", null, values);
				}
			};
		}.run();
	}

	/**
	 * Returns every vrcache row in table order as a bean, with all six columns read as strings; an
	 * empty table gives an empty list. Closes the shared connection before returning.
	 */
	public List<VideoCacheBean> queryCacheSearch() {
		db = helper.getWritableDatabase();
		List<VideoCacheBean> list = new ArrayList<VideoCacheBean>();
		if (db.isOpen()) {
			Cursor cursor = db.query("vrcache", new String[] { "*" }, null,
					null, null, null, null);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("id"));
				String image = cursor.getString(cursor.getColumnIndex("image"));
				String total_time = cursor.getString(cursor
						.getColumnIndex("total_time"));

				String link_url = cursor.getString(
						cursor.getColumnIndex("link_url"));
				String description = cursor.getString(cursor
						.getColumnIndex("description"));
				String cahepath = cursor.getString(cursor.getColumnIndex("cahepath"));

 

				VideoCacheBean bean = new VideoCacheBean();
				bean.setId(id);
				bean.setImage(image);
				bean.setTotal_time(total_time);
				bean.setLink_url(link_url);
				bean.setDescription(description);
				bean.setCahepath(cahepath);
 
				
				list.add(bean);	
			}
			cursor.close();
		}
		db.close();
		return list;
	}
 
	public void deleteWord(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = " id = ?";
			// Appending an empty string turns a null id into the text null, so the delete then
			// matches only rows whose id is that text.
			String[] whereArgs = { id + "" };
			db.delete("vrcache", whereClause, whereArgs);
		}
		db.close();
	}
 
	/**
	 * Passing a null where clause makes delete remove every row of vrcache.
	 */
	public void deleteNearSearch() {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db.isOpen()) {
			String whereClause = null;
			String[] whereArgs = null;
			db.delete("vrcache", whereClause, whereArgs);
		}
		db.close();
	}
	

	 
}
