/*
 * Plain value holder for one cached item: every field has a getter and a setter and nothing is
 * computed or checked, so any field may be null.
 */
package com.cn.taldedex.entity;

import java.io.Serializable;

/**
 * One row of the vrcache table (DateService); cahepath is where the cached file lies.
 */
public class VideoCacheBean implements Serializable {
    /**
     * All fields are strings, so values such as total_time are kept as text.
     */
    private String id;
    private String image;
    private String total_time;
    private String link_url;
    private String description;
    private String cahepath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCahepath() {
        return cahepath;
    }

    public void setCahepath(String cahepath) {
        this.cahepath = cahepath;
    }
}
