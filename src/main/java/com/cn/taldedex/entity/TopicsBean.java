package com.cn.taldedex.entity;

import java.io.Serializable;

/**
 * One topic of the discover grid. JsonCommonParse fills the fields whose names match the JSON
 * keys (id, name, image_thumb_url). flag lives only in memory: true shows the cell's overlay.
 */
public class TopicsBean implements Serializable {
    private String id;
    private String name;
    private String image_thumb_url;
    private boolean flag;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_thumb_url() {
        return image_thumb_url;
    }
}
