/*
 * Static shortcuts that pass login state, user details and logout cleanup on to the shared
 * MyApplication.ssoManager, which must already be set before any method here is called.
 */
package cn.sylatec.postgraduate.util;

import cn.sylatec.postgraduate.MyApplication;

/**
 * 用户会话助手
 */
public class UserSession {

	// 获取用户token
	public static String getUserToken(){
		return MyApplication.ssoManager.getToken();
	}
	
	public static String getUserName(){
		return MyApplication.ssoManager.getUsername();
	}
	
	public static boolean isLoggedIn(){
		return MyApplication.ssoManager.isLoggedIn();
	}
	
	public static String getUserEmail(){
		return MyApplication.ssoManager.getUserEmail();
	}

	public static String getUserPhone(){
		return MyApplication.ssoManager.getUserPhone();
	}
	
	public static void clearUserData(){
		MyApplication.ssoManager.clearUserData();
	}
}
