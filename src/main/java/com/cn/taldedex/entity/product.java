/*
 * Serializable holder for one video's catalogue details. Its thirteen String fields are the same
 * as the first thirteen fields of CollectBean, from id through comments_count, without the
 * progress, local path, share link or flag. No serialVersionUID is declared, so Java derives one
 * from the class shape. Adding, removing or renaming members therefore changes that value, and
 * copies serialized earlier then fail to read back.
 */
package com.cn.taldedex.entity;

import java.io.Serializable;

/**
 * 沉浸视频实体类
 */
public class product implements Serializable {
    /**
     * Same role as CollectBean's id, which the cache table stores as pid.
     */
    private String id;
    private String category_name;
    private String title;
    private String description;
    private String mode;
    private String product_url;
    private String image_thumb_url;
    private String download_url;
    /**
     * Both times are plain Strings. No format is enforced here, so parse them before comparing or
     * sorting.
     */
    private String total_time;
    private String created_time;
    /**
     * Counts are Strings, as are shared_count and comments_count below. Parse them before doing
     * arithmetic, since text order ranks "10" below "9".
     */
    private String favorite_count;
    private String shared_count;
    private String comments_count;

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
