/*
 * Every request method passes into send, which joins HttpType.URL with a path and builds and
 * starts an HttpRequest with the method, parameters and tag. The request is returned so a caller
 * can keep it, for example in BaseActivity's request field. Parameters come from params, which
 * takes alternating key and value arguments. Methods with a url argument use it as the path in
 * place of an HttpType constant. SQLDateToService is the only method that builds an HttpRequest2.
 */
package com.cn.taldedex.network;

import android.content.Context;
import android.text.TextUtils;

import com.cn.taldedex.IApplication;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 接口请求工厂：按 HttpType 的路径组装请求并发起，返回正在进行的请求。
 * 回调 onFinish 的第三个参数是这里传入的 tag。
 */
public class HttpFactory {

	/**
	 * Arguments alternate key and value: params("page", "1", "num", "10") maps page to 1 and num
	 * to 10, in that order. An odd count throws ArrayIndexOutOfBoundsException at the last key. A
	 * repeated key keeps its first position but takes the last value.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private static HttpRequest send(Context context, HttpCallback callback, String path,
			String method, Map<String, String> params, String tag) {
		// Nothing is inserted between HttpType.URL and path, so the path must carry any separator
		// it needs.
		return new HttpRequest(callback, HttpType.URL + path, method, params, tag).start();
	}

	/** 登录 */
	public static HttpRequest login(Context context, HttpCallback callback, String name,
			String pwd, String tag) {
		// Login and registration send the same parameters and differ only in path.
		return send(context, callback, HttpType.LOGIN, "POST",
				params("username", name, "password", pwd), tag);
	}

	/** 注册 */
	public static HttpRequest Register(Context context, HttpCallback callback, String name,
			String pwd, String tag) {
		return send(context, callback, HttpType.REGISTER, "POST",
				params("username", name, "password", pwd), tag);
	}

	/** 第三方账号登录 */
	public static HttpRequest thirdlyLogin(Context context, HttpCallback callback,
			String third_type, String usid, String avatar, String nickname, String tag) {
		// Null arguments go into the map as null values.
		return send(context, callback, HttpType.THRIDLOGIN, "POST", params("third_type",
				third_type, "usid", usid, "avatar", avatar, "nickname", nickname), tag);
	}

	/** 退出登录 */
	public static HttpRequest AppGoOut(Context context, HttpCallback callback, String tag) {
		// Passes null instead of an empty map, as AddFav and deleteCollect also do.
		return send(context, callback, HttpType.EXIT, "POST", null, tag);
	}

	/** 获取重置密码的短信验证码 */
	public static HttpRequest getValidate(Context context, HttpCallback callback,
			String mobile, String tag) {
		return send(context, callback, HttpType.GETVALIDATE, "POST", params("mobile", mobile), tag);
	}

	/** 校验验证码 */
	public static HttpRequest getCodeTwo(Context context, HttpCallback callback,
			String mobile, String code, String tag) {
		return send(context, callback, HttpType.VERTIFYCODE, "POST",
				params("mobile", mobile, "code", code), tag);
	}

	/** 重置登录密码 */
	public static HttpRequest findPaswd(Context context, HttpCallback callback, String mobile,
			String code, String password, String tag) {
		// Sends the same mobile and code that getCodeTwo takes, plus the new password.
		return send(context, callback, HttpType.FINDPASWD, "POST",
				params("mobile", mobile, "code", code, "password", password), tag);
	}

	/** 修改昵称 */
	public static HttpRequest UpdateName(Context context, HttpCallback callback,
			String nickname, String tag) {
		return send(context, callback, HttpType.UPDATENAME, "POST", params("nickname", nickname), tag);
	}

	/** VR图片列表 */
	public static HttpRequest getPicListRequest(Context context, HttpCallback callback,
			String mode, String category_id, String page, String num, String tag) {
		// The image and video list requests send identical parameters as text and differ only in
		// path.
		return send(context, callback, HttpType.PICLIST, "GET", params("mode", mode,
				"category_id", category_id, "page", page, "num", num), tag);
	}

	/** VR视频列表 */
	public static HttpRequest getVideoListRequest(Context context, HttpCallback callback,
			String mode, String category_id, String page, String num, String tag) {
		return send(context, callback, HttpType.VIDEOLIST, "GET", params("mode", mode,
				"category_id", category_id, "page", page, "num", num), tag);
	}

	/** 发现：分类列表 */
	public static HttpRequest getFindMoreList(Context context, HttpCallback callback,
			String page, String num, String tag) {
		return send(context, callback, HttpType.MORELIST, "GET", params("page", page, "num", num), tag);
	}

	/** 专题下的产品列表，url 如 api/product/category/<id>/list/ */
	public static HttpRequest GetSpecialList(String url, Context context, HttpCallback callback,
			String page, String num, String tag) {
		// The caller builds the category id into url, and only page and num are sent as
		// parameters.
		return send(context, callback, url, "GET", params("page", page, "num", num), tag);
	}

	/** 产品的评论列表 */
	public static HttpRequest getComentList(Context context, HttpCallback callback,
			String product_id, String page, String num, String tag) {
		return send(context, callback, HttpType.GERCOMENTLIST, "GET",
				params("product_id", product_id, "page", page, "num", num), tag);
	}

	/** 添加评论，url 如 api/comment/product/<id>/ */
	public static HttpRequest AddComment(String url, Context context, HttpCallback callback,
			String content, String tag) {
		// content is the only parameter; the product is identified by url.
		return send(context, callback, url, "POST", params("content", content), tag);
	}

	/** 我的评论 */
	public static HttpRequest GetMyCommentList(Context context, HttpCallback callback,
			String page, String num, String tag) {
		return send(context, callback, HttpType.GETMYCOMMENTLIST, "GET",
				params("page", page, "num", num), tag);
	}

	/** 我的收藏列表 */
	public static HttpRequest GetCollectList(Context context, HttpCallback callback,
			String page, String num, String tag) {
		return send(context, callback, HttpType.GERCOLLECTLIST, "GET",
				params("page", page, "num", num), tag);
	}

	/** 是否收藏：取用户的收藏列表 */
	public static HttpRequest GetIsCollected(Context context, HttpCallback callback,
			String page, String num, String tag) {
		// No product id is sent, only page and num, the same parameters as GetCollectList.
		return send(context, callback, HttpType.ISCOLLECTED, "GET",
				params("page", page, "num", num), tag);
	}

	/** 添加收藏，url 如 api/favorite/product/<id>/ */
	public static HttpRequest AddFav(String url, Context context, HttpCallback callback,
			String tag) {
		return send(context, callback, url, "POST", null, tag);
	}

	/** 删除收藏，url 同添加收藏 */
	public static HttpRequest deleteCollect(String url, Context context, HttpCallback callback,
			String tag) {
		// Uses the same url as AddFav; only the method changes, DELETE instead of POST.
		return send(context, callback, url, "DELETE", null, tag);
	}

	/** 登录后把本地收藏合并到服务器 */
	public static HttpRequest2 SQLDateToService(Context context, HttpCallback callback,
			List<String> ids, String tag) {
		// ids are joined with commas, so ["3","7"] is sent as "3,7"; the result of start() is cast
		// so the caller gets an HttpRequest2.
		return (HttpRequest2) new HttpRequest2(callback, HttpType.URL + HttpType.ADDCOLLECT, "POST",
				params("ids", TextUtils.join(",", ids)), tag).start();
	}

	/** 分享次数加一 */
	public static HttpRequest AddSharedCount(Context context, HttpCallback callback,
			String product_id, String tag) {
		return send(context, callback, HttpType.ADDSHAREDCOUNT, "POST",
				params("product_id", product_id), tag);
	}

	/** 意见反馈 */
	public static HttpRequest SendFeedBack(Context context, HttpCallback callback,
			String content_level, String app_level, String content, String email, String tag) {
		// All four values are sent as given, including any that are null.
		return send(context, callback, HttpType.FEEDBACK, "POST", params("content_level",
				content_level, "app_level", app_level, "content", content, "email", email), tag);
	}

	/** 检查新版本 */
	public static HttpRequest CheckVersion(Context context, HttpCallback callback, String tag) {
		// localVersionName stays empty until IApplication.onCreate has read it, and it also stays
		// empty if that read failed.
		return send(context, callback, HttpType.UPDATEVER, "GET",
				params("version", IApplication.localVersionName), tag);
	}
}
