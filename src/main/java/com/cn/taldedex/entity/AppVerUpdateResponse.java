/*
 * Parses a version-check reply. The version_info object supplies update_ver, version, description
 * and download_url, which are kept in fields, and download_url is also copied into the static
 * Constant.uri. parse returns false when version_info is JSON null, the key is missing or the text
 * is not JSON.
 */
package com.cn.taldedex.entity;

import com.cn.taldedex.appContent.Constant;
import com.cn.taldedex.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVerUpdateResponse extends ResponseParseBase {
    private int update_ver;
    private String version;
    private String description;
    private String download_url;

    public int getUpdate_ver() {
        return update_ver;
    }

    public void setUpdate_ver(int update_ver) {
        this.update_ver = update_ver;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    @Override
    public boolean parse(String strRespond) {
        boolean bRetFlag=true;
        JSONObject jo1;
        try {
            jo1 = new JSONObject(strRespond);
            // org.json reads a JSON null value back as the text "null" here, so this test detects
            // a reply that carries no version information.
            if(jo1.getString("version_info").equals("null")){
                bRetFlag=false;
            }else {
                JSONObject jo = jo1.getJSONObject("version_info");
                // update_ver arrives as a string and is parsed to int. A non-integer value throws
                // NumberFormatException out of parse, since only JSONException is caught below.
                update_ver = Integer.parseInt(jo.getString("update_ver"));
                version = new String(jo.getString("version"));
                description = new String(jo.getString("description"));
                download_url = new String(jo.getString("download_url"));
                LogUtil.i("download_url=" + download_url);
                LogUtil.i("version=" + version);
                // Shared static state: other code that reads Constant.uri sees the URL from the
                // most recent successful parse.
                Constant.uri=download_url;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            bRetFlag=false;
        }
        return bRetFlag;
    }
}
