/*
 * Serializable holder for one video record, which VideoCacheDateService copies to and from
 * videocache rows. Every value except flag is a String, including the counts, times and progress
 * values, so callers must parse them before doing arithmetic. comments_count, share_url and flag
 * are never written to the table, so beans read back from it carry null or false for them. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or removing
 * members can make older serialized copies unreadable.
 */
package com.cn.taldedex.entity;

import java.io.Serializable;

public  class CollectBean implements Serializable {
    /**
     * Stored as the pid column. It is the key that every lookup, update and delete in
     * VideoCacheDateService matches on.
     */
    private String id;
    private String category_name;
    private String title;
    private String description;
    private String mode;
    private String product_url;
    private String image_thumb_url;
    private String download_url;
    private String total_time;
    private String created_time;
    private String favorite_count;
    private String shared_count;
    private String comments_count;
    /**
     * Written alone by VideoCacheDateService.update and uodatetype, independently of the other
     * columns.
     */
    private String wancheng;
    /**
     * Written alone by updateJindu and updateJindu2, and kept as a String rather than a number.
     */
    private String jindu;
    /**
     * Written alone by savepath and savepath2.
     */
    private String myurl;
    private String share_url;
    /**
     * Not persisted. A bean read back from the table always has false here.
     */
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getJindu() {
        return jindu;
    }

    public void setJindu(String jindu) {
        this.jindu = jindu;
    }

    public String getWancheng() {
        return wancheng;
    }

    public void setWancheng(String wancheng) {
        this.wancheng = wancheng;
    }

    public String getMyurl() {
        return myurl;
    }

    public void setMyurl(String myurl) {
        this.myurl = myurl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getProduct_url() {
        return product_url;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getImage_thumb_url() {
        return image_thumb_url;
    }

    public void setImage_thumb_url(String image_thumb_url) {
        this.image_thumb_url = image_thumb_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(String favorite_count) {
        this.favorite_count = favorite_count;
    }

    public String getShared_count() {
        return shared_count;
    }

    public void setShared_count(String shared_count) {
        this.shared_count = shared_count;
    }

    public String getComments_count() {
        return comments_count;
    }

    public void setComments_count(String comments_count) {
        this.comments_count = comments_count;
    }
}
