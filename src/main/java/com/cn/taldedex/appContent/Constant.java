package com.cn.taldedex.appContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局共享的状态
 */
public class Constant {
	/** 是否已登录 */
	public static boolean isLogin = false;
	/** 新版本安装包的下载地址 */
	public static String uri;
	/** 缓存任务队列中的产品id，队首是正在下载的任务 */
	public static List<String> ids = new ArrayList<String>();
}
