/*
 * Fixed endpoints for login, logout, registration, password retrieval and change, email change,
 * nickname update, blog binding and player info. All of them use plain http, which matches
 * NetworkUtil registering only the http scheme.
 */
package com.pelvobex.android.sdk.paths;

/**
 * 账号服务接口地址
 */
public final class ApiConfig {

	public final static String LOGIN_URL = "http://passport.sdk.example/login.php";
	public final static String LOGOUT_URL = "http://passport.sdk.example/logout.php";
	public final static String REGISTER_URL = "http://passport.sdk.example/register.php";
	public final static String RETRIEVE_PASSWORD_URL = "http://passport.sdk.example/retrieve.php";
	public final static String CHANGE_PASSWORD_URL = "http://passport.sdk.example/changepassword.php";
	public final static String CHANGE_EMAIL_URL = "http://passport.sdk.example/changeemail.php";
	public final static String URL_UPDATE_NICKNAME = "http://passport.sdk.example/nickname.php";
	public final static String BIND_BLOG_URL = "http://passport.sdk.example/bindblog.php";
	public final static String PLAYER_INFO_URL = "http://serv.sdk.example/playerinfo.php";
}
