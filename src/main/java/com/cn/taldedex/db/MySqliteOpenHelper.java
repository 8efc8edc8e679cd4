/*
 * Creates and opens the app's SQLite database city.db at version 1 and builds four tables the
 * first time the file is created. It hands out one shared helper, so every data service works on
 * the same connection.
 */
package com.cn.taldedex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqliteOpenHelper extends SQLiteOpenHelper {

	private final static String name = "city.db";
	private static MySqliteOpenHelper mInstance;

	// SQLiteOpenHelper(上下文，数据库名，工厂模式，版本号)、
	public MySqliteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Builds the helper on the first call only, with no cursor factory and version 1; later calls
	 * return that helper and ignore their context.
	 */
	public static SQLiteOpenHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MySqliteOpenHelper(context, name, null, 1);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table mycollect(id ,category_name text,title text,description text,mode text,product_url text,image_thumb_url text,download_url text,total_time text,created_time text,favorite_count text,shared_count text,comments_count text)");
		// These three tables, and the id column above, declare no types, so SQLite gives those
		// columns no affinity and stores each value in the type it was inserted with.
		db.execSQL("create table videocache(pid ,category_name ,title ,description ,mode ,product_url ,image_thumb_url ,download_url ,total_time ,created_time ,favorite_count ,shared_count ,comments_count ,wancheng,jindu,myurl)");
		db.execSQL("create table piccache(pid ,category_name ,title ,description ,mode ,product_url ,image_thumb_url ,download_url ,total_time ,created_time ,favorite_count ,shared_count ,comments_count ,wancheng,jindu,myurl)");
		db.execSQL("create table vrcache(id ,image ,total_time ,link_url ,description ,cahepath)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
