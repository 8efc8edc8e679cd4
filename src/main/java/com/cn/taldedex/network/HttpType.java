/*
 * Holds the server base address and relative API paths that join onto it; each path ends with a
 * slash. Some constants share one path: PICLIST and VIDEOLIST, ISCOLLECTED and GERCOLLECTLIST, and
 * ADDCOLLECT and DELETECOLLECT. For those pairs, the path alone does not tell the requests apart.
 */
package com.cn.taldedex.network;

public class HttpType {

    /**
     * The "server.url" system property is read once when the class loads and falls back to the
     * default if unset; later changes to the property have no effect.
     */
    public static final String URL = System.getProperty("server.url", "https://203.0.113.10/");


    /**
     * Only a scheme prefix, with no host part.
     */
    public static final String IMAGEURL = "http://";


    /***************************
     * 用户登录
     */
    public static final String LOGIN = "api/login/";
    /****************************
     * 注册
     */
    public static final String REGISTER = "api/register/";
    /*****************************
     * 重置登陆密码验证码校验
     */
    public static final String VERTIFYCODE = "api/verification/code/reset_login_password/validity/";
    /****************************
     * 重置登陆密码
     */
    public static final String FINDPASWD = "api/account/password/login/reset/";
    /******************
     * 退出登陆
     */
    public static final String EXIT = "api/logout/";

    /********  获取验证短信****************/
    public static final String GETVALIDATE = "api/verification/code/reset_login_password/";
    /*******************************************
     * VR分类名称
     */
    public static final String CATEGORY = "api/product/category/";
    /**************
     * 分类更多列表
     */
    public static final String MORELIST = "api/category/list/";
    /*********************************************
     * VR图片列表
     */
    public static final String PICLIST = "api/product/list/";
    /**************************************************
     * VR视频列表
     */
    public static final String VIDEOLIST = "api/product/list/";
    /***************
     * 获取视频评论
     */
    public static final String GERCOMENTLIST = "api/comment/list/";
    /**************
     * 获取我的评论列表
     */
    public static final String GETMYCOMMENTLIST = "api/comment/list/mine/";
    /**************
     * 添加视频评论
     */
    public static final String ADDCOMMENT = "api/comment/product/";
    /*****************
     * 分享次数统计
     */
    public static final String ADDSHAREDCOUNT = "api/share/add/";
    /*******************
     * 是否收藏
     */
    public static final String ISCOLLECTED = "api/favorite/list/";
    /*****************
     * 收藏列表
     */
    public static final String GERCOLLECTLIST = "api/favorite/list/";
    /****************
     * 添加收藏
     */
    public static final String ADDCOLLECT = "api/favorite/product/";
    /**********************************************
     * 第三方账号登录
     */
    public static final String THRIDLOGIN = "api/thridlogin/";

    //版本更新
    public static final String UPDATEVER = "api/getappversion/";

    //修改用户昵称
    public static final String UPDATENAME = "api/updateuserinfo/";
    /*******************
     * 上传头像
     */
    public static final String UPLOADTOUXIANG = "api/updateavatar/";


    /****************
     * 反馈
     */
    public static final String FEEDBACK = "api/feedback/";


    /***************
     * 删除收藏
     */
    public static final String DELETECOLLECT = "api/favorite/product/";

}
