/*
 * Format checks built on Pattern.matches, which must match the whole string; every check rejects
 * null before matching.
 */
package com.cn.taldedex.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class StringUtils {

	/** 手机号：1开头的11位数字 */
	public static boolean isMobile(String mobile) {
		return mobile != null && Pattern.matches("1\\d{10}", mobile);
	}

	/** 密码格式：至多16位字母或数字（不少于6位由调用处另行检查） */
	public static boolean isPassword(String password) {
		// Accepts 1 to 16 ASCII letters or digits, so "abc" passes and a 17-character string
		// fails.
		return password != null && Pattern.matches("[A-Za-z0-9]{1,16}", password);
	}

	/** 邮箱：name@domain.tld */
	public static boolean isEmail(String email) {
		return email != null
				&& Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}", email);
	}
}
