package com.cn.taldedex.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * One of the user's own comments, read by Gson. created_time is a Date, which is why
 * MyRemarkActivity gives Gson the date format "yyyy-MM-dd HH:mm"; product is the commented item.
 */
public class MyCommentBean implements Serializable {
    private String text;
    private Date created_time;
    private CollectBean product;

    public String getText() {
        return text;
    }

    public Date getCreated_time() {
        return created_time;
    }

    public CollectBean getProduct() {
        return product;
    }
}
