/*
 * Keeps video records in the local videocache table, keyed by the pid column, and converts rows to
 * and from CollectBean. getInstance must run first, because it creates the single instance and
 * sets the shared helper that every other method uses. Most methods open the writable database
 * into the static db field, which all of them share, and many close it before returning. close()
 * acts on whichever connection db last held. Inserts skip a pid that is already stored. Updates
 * change wancheng, jindu or myurl by pid. Reads build beans column by column. Deletes remove every
 * row or only the pids named in a comma-separated list.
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
 * 沉浸视频缓存保存到本地
 */
public class VideoCacheDateService {
    /**
     * Set once, by the first getInstance call. Every later call returns this same object, whatever
     * Context it passes.
     */
    private static VideoCacheDateService Instance;
    /**
     * Set together with Instance, so it comes from the Context of the first getInstance call only.
     */
    private static SQLiteOpenHelper helper;
    /**
     * Shared by all methods. It holds the connection most recently opened by one of them, and that
     * is the connection close() and the isOpen checks look at.
     */
    private static SQLiteDatabase db;

    /**
     * The context is used only when Instance is still null. On later calls it is ignored.
     */
    public static VideoCacheDateService getInstance(Context context) {
        if (Instance == null) {
            Instance = new VideoCacheDateService();
            helper = MySqliteOpenHelper.getInstance(context);
        }
        return Instance;
    }

    /**
     * Acts only on the connection held in db. db stays null until some method has assigned it, so
     * at least one such call must come before this one.
     */
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * The write runs on the caller's thread (run, not start): the services share one connection
     * that their calls close, so a write on another thread could find it closed. A pid already
     * stored is not inserted again. comments_count, share_url and flag on the bean are not stored.
     */
    public void InsertMyVideoCache( final CollectBean bean) {
        new Thread(){
            @Override
            public void run() {

                super.run();
                db = helper.getWritableDatabase();

                // Counts the rows that already carry this pid. The insert below happens only when
                // that count is 0.
                Cursor cursor = db.rawQuery("select * from videocache where pid=? ", new String[]{bean.getId()});
                int count = cursor.getCount();
                cursor.close();
                if (db.isOpen() && count == 0) {
                    ContentValues values = new ContentValues();
                    values.put("pid", bean.getId());
                    values.put("category_name", bean.getCategory_name());
                    values.put("title", bean.getTitle());
                    values.put("description", bean.getDescription());
                    values.put("mode", bean.getMode());
                    values.put("product_url", bean.getProduct_url());
                    values.put("image_thumb_url", bean.getImage_thumb_url());
                    values.put("download_url", bean.getDownload_url());
                    values.put("total_time", bean.getTotal_time());
                    values.put("created_time", bean.getCreated_time());
                    values.put("favorite_count", bean.getFavorite_count());
                    values.put("shared_count", bean.getShared_count());
                    values.put("wancheng", bean.getWancheng());
                    values.put("jindu", bean.getJindu());
                    values.put("myurl", bean.getMyurl());
                    db.insert("videocache", null, values);
                }
                // Closes the shared connection even when nothing was inserted, so later callers of
                // the service must open it again.
                db.close();
            }
        }.run();

    }


    /**
     * Reads every row in the order the query returns them and builds one CollectBean per row from
     * all 15 stored columns. An empty table gives an empty list, never null. comments_count,
     * share_url and flag keep their defaults because they are not stored.
     */
    public List<CollectBean> queryMyCache() {
        db = helper.getWritableDatabase();
        List<CollectBean> list = new ArrayList<CollectBean>();
        if (db.isOpen()) {
            // Columns are looked up by name, so the bean mapping does not depend on the column
            // order in the table.
            Cursor cursor = db.query("videocache", new String[]{"*"}, null, null, null, null, null);
            while (cursor.moveToNext()) {

                /**查询表中的id字段*/
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                String category_name = cursor.getString(cursor.getColumnIndex("category_name"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String description = cursor.getString(cursor.getColumnIndex("description"));
                String mode = cursor.getString(cursor.getColumnIndex("mode"));
                String product_url = cursor.getString(cursor.getColumnIndex("product_url"));
                String image_thumb_url = cursor.getString(cursor.getColumnIndex("image_thumb_url"));
                String download_url = cursor.getString(cursor.getColumnIndex("download_url"));
                String total_time = cursor.getString(cursor.getColumnIndex("total_time"));
                String created_time = cursor.getString(cursor.getColumnIndex("created_time"));
                String favorite_count = cursor.getString(cursor.getColumnIndex("favorite_count"));
                String shared_count = cursor.getString(cursor.getColumnIndex("shared_count"));
                String wancheng= cursor.getString(cursor.getColumnIndex("wancheng"));
                String jindu= cursor.getString(cursor.getColumnIndex("jindu"));
                String myurl= cursor.getString(cursor.getColumnIndex("myurl"));

                CollectBean bean = new CollectBean();
                bean.setId(pid);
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
        }
        db.close();
        return list;
    }

    /**
     * Scans the same rows as queryMyCache but fills only id. Every other field of each bean stays
     * null.
     */
    public List<CollectBean> queryIdList() {
        db = helper.getWritableDatabase();
        List<CollectBean> list = new ArrayList<CollectBean>();
        if (db.isOpen()) {
            Cursor cursor = db.query("videocache", new String[]{"*"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                /**查询表中的id字段*/
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                CollectBean bean = new CollectBean();
                bean.setId(pid);

                list.add(bean);
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Holds -1 until a count is taken. Both ifHasThisId and chaxun write it.
     */
    private int isHasNum=-1;
    /**
     * Returns the number of rows with this pid. The count runs on the caller's thread (run, not
     * start), so it is taken before this returns.
     */
    public int ifHasThisId( final CollectBean bean) {
        new Thread(){
            @Override
            public void run() {
                db = helper.getWritableDatabase();

                if (db.isOpen()) {
                    Cursor cursor = db.rawQuery("select * from videocache where pid=? ", new String[]{bean.getId()});
                    isHasNum= cursor.getCount();
                    cursor.close();
                }
            }
        }.run();

        // When the connection was not open, no count is taken and this returns the value left by
        // an earlier ifHasThisId or chaxun, or -1 if there was none.
        return isHasNum;
    }

    /**
     * Sets wancheng for a stored pid. If no row has this pid the cursor is empty and nothing is
     * written.
     */
    public void update(String prodctid,String wancheng) {
        db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from videocache where pid=? ", new String[]{prodctid});
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("pid"));
                // Rows come from a pid=? query, so the first row normally matches. Its UPDATE
                // changes every row with this pid, and the break stops the loop after that one
                // write.
                if (prodctid.equals(id)) {
                    ContentValues values = new ContentValues();
                    values.put("wancheng", wancheng);
                    db.update("videocache", values, "pid=?", new String[]{prodctid});
                    break;
                }
            }
            cursor.close();
        }
        db.close();
    }

    /**
     * Returns a bean filled from the first row with this pid. When there is no such row it returns
     * a new bean whose fields are all null, never null itself. The row count is also stored in
     * isHasNum, the same field ifHasThisId returns.
     */
    public CollectBean  chaxun(String prodctid) {
        db = helper.getWritableDatabase();
        CollectBean bean=new CollectBean();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from videocache where pid=? ", new String[]{prodctid});
            isHasNum=cursor.getCount();
            // A count of 0 skips the read. With 2 matching rows, only the first is copied into the
            // bean.
            if(isHasNum!=-1&&isHasNum!=0) {
                if (cursor.moveToFirst()) {
                    String pid = cursor.getString(cursor.getColumnIndex("pid"));
                    String category_name = cursor.getString(cursor.getColumnIndex("category_name"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    String mode = cursor.getString(cursor.getColumnIndex("mode"));
                    String product_url = cursor.getString(cursor.getColumnIndex("product_url"));
                    String image_thumb_url = cursor.getString(cursor.getColumnIndex("image_thumb_url"));
                    String download_url = cursor.getString(cursor.getColumnIndex("download_url"));
                    String total_time = cursor.getString(cursor.getColumnIndex("total_time"));
                    String created_time = cursor.getString(cursor.getColumnIndex("created_time"));
                    String favorite_count = cursor.getString(cursor.getColumnIndex("favorite_count"));
                    String shared_count = cursor.getString(cursor.getColumnIndex("shared_count"));
                    String wancheng = cursor.getString(cursor.getColumnIndex("wancheng"));
                    String jindu = cursor.getString(cursor.getColumnIndex("jindu"));
                    String myurl = cursor.getString(cursor.getColumnIndex("myurl"));
                    bean.setId(pid);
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
            }
            cursor.close();
        }
        return bean;
    }
    /**
     * Scans every row and compares pid in Java. At the first match it writes the bean's wancheng,
     * and rewrites pid with the same value, for all rows with that pid. It returns the same bean
     * it was given. A bean with a null id throws NullPointerException at the equals call.
     */
    public CollectBean uodatetype(CollectBean bean) {
        db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("videocache", new String[]{"*"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                if (bean.getId().equals(pid)) {
                    ContentValues values = new ContentValues();
                    values.put("pid", bean.getId());
                    values.put("wancheng", bean.getWancheng());
                    db.update("videocache", values, "pid=?", new String[]{bean.getId()});
                    break;
                }
            }
            cursor.close();
        }
        return bean;
    }

    /**
     * Same lookup-then-update flow as update, but it writes jindu and logs how many rows changed.
     */
    public void  updateJindu(String prodctid,String jindu) {
        db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.rawQuery("select * from videocache where pid=? ", new String[]{prodctid});
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("pid"));
                if (prodctid.equals(id)) {
                    ContentValues values = new ContentValues();
                    values.put("jindu", jindu);
                    int rows = db.update("videocache", values, "pid=?", new String[]{prodctid});
                    // rows is the count SQLite reports for this UPDATE. For example, it is 2 if
                    // two rows share the pid.
                    LogUtil.i("数据库=="+rows);
                    break;
                }
            }
            cursor.close();
        }
        db.close();
    }
    /**
     * Writes jindu with no lookup first. If no row has the pid, 0 rows change and no row is
     * created. String.valueOf turns a null pid into the text "null", which then matches only rows
     * whose pid is that text.
     */
    public void  updateJindu2(String prodctid,String jindu) {
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("jindu", jindu);
        String[] args = new String[]{String.valueOf(prodctid)};
        db.update("videocache", values, "pid=?", args);
        db.close();
    }
    /**
     * 保存下载地址
     */
    public void  savepath2(String prodctid,String mypath) {
        // Like updateJindu2 but for myurl. A missing pid changes nothing and adds no row.
        db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("myurl", mypath);
        String[] args = new String[]{String.valueOf(prodctid)};
        db.update("videocache", values, "pid=?", args);
        db.close();
    }
    /**
     * 保存下载地址
     */
    public CollectBean savepath(CollectBean bean) {
        // Same full-table scan and first-match update as uodatetype, writing myurl instead of
        // wancheng. It returns the bean it was given.
        db = helper.getWritableDatabase();
        if (db.isOpen()) {
            Cursor cursor = db.query("videocache", new String[]{"*"}, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                if (bean.getId().equals(pid)) {
                    ContentValues values = new ContentValues();
                    values.put("pid", bean.getId());
                    values.put("myurl", bean.getMyurl());
                    db.update("videocache", values, "pid=?", new String[]{bean.getId()});
                    break;
                }
            }
            cursor.close();
        }
        return bean;
    }

    // 删除全部收藏
    public void deleteAllCollect() {
        // Removes every row of videocache. It uses a local variable, so the static db field keeps
        // its earlier connection.
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("videocache", null, null);
        }
        db.close();
    }

    /**
     * 选择性删除
     */
    public void deleteShop(String shop_ids) {
        // For example, "3,7" deletes pid 3 and then pid 7, each with its own open and close.
        // Spaces are kept, so "3, 7" looks up " 7".
        String[] cartId = convertStrToArray(shop_ids);
        for (int i = 0; i < cartId.length; i++) {
            String cart_id = cartId[i];
            deleteMyCache(cart_id);
        }
    }

    /**
     * split takes "," as a pattern that matches a literal comma and drops empty pieces at the end,
     * so "3,7," gives two entries. A null str throws NullPointerException.
     */
    public static String[] convertStrToArray(String str) {
        String[] strArray = null;
        strArray = str.split(","); //拆分字符为",",然后把结果交给数组strArray
        return strArray;
    }

    /**
     * 单个删除
     */
    public void deleteMyCache(String product_id) {
        // Deletes every row with this pid. When there is none, the table is left unchanged. Like
        // deleteAllCollect, it does not touch the static db field.
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.isOpen()) {
            String whereClause = "pid = ?";
            String[] whereArgs = {product_id};// 值是动态的
            db.delete("videocache", whereClause, whereArgs);
        }
        db.close();
    }

}
