package com.cn.taldedex.entity;

import java.io.Serializable;

/**
 * One comment of a product, filled by JsonCommonParse from the keys of the same names.
 * created_time is the server's text, e.g. "2016-08-01T10:20:30".
 */
public class CommentBean implements Serializable {
    private String nickname;
    private String comment_text;
    private String created_time;
    private String user_avatar;

    public String getNickname() {
        return nickname;
    }

    public String getComment_text() {
        return comment_text;
    }

    public String getCreated_time() {
        return created_time;
    }

    public void setCreated_time(String created_time) {
        this.created_time = created_time;
    }

    public String getUser_avatar() {
        return user_avatar;
    }
}
