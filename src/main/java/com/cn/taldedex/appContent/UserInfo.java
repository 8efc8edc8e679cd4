/*
 * Holds only the mobile number from the login response, read through its getter.
 */
package com.cn.taldedex.appContent;

/**
 * 登录返回的用户信息（Gson 按字段名解析）
 */
public class UserInfo {
	private String mobile;

	public String getMobile() {
		return mobile;
	}
}
