/*
 * Holds one account record and converts it to and from a JSON object. Because it extends
 * ApiResult, the JSON also carries "result" and "desc", and fromJson reads those through the
 * parent before the user keys. toString gives the JSON text and the String constructor reads it
 * back; LoginManager stores and reloads records that way.
 */
package com.pelvobex.android.sdk.model;

import com.pelvobex.android.sdk.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class User extends ApiResult {

	/**
	 * This and the other flag fields are strings that LoginManager compares with "0" and "1". A
	 * flag missing from JSON reads as an empty string and matches neither.
	 */
	String clearPasswordFlag;

	/* 用户描述 */
	String userDesc;

	/* token */
	String token;

	/* 头像url */
	String avatarUrl;

	/* 修改时间 */
	long updateTime;

	/* 是否被删除的标识 1则是删除 */
	String deleteFlag;

	public String userId;

	public String userCode;

	public String loginKey;

	/**
	 * 登录类型
	 */
	public String loginType;

	public String verify;

	/**
	 * 是否是自动登录
	 */
	public String autoAssign;

	/**
	 * 密码
	 */
	public String password;

	/**
	 * 修改密码标记
	 */
	public String passwordUpdateFlag;

	/**
	 * 修改邮箱标记
	 */
	public String emailUpdateFlag;

	/**
	 * 用户昵称
	 */
	public String nickname;

	public User() {

	}

	public User(String jsonUser) {
		try {
			// Text that is not valid JSON is caught here and leaves every field at its default,
			// including a null userId.
			fromJson(new JSONObject(jsonUser));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * updateTime stays 0 and the flags stay null until the caller sets them.
	 */
	public User(UserInfo userInfo) {
		this.userId = userInfo.gao7UserId;
		this.nickname = userInfo.nickName;
		this.loginKey = userInfo.loginKey;
		this.loginType = userInfo.weiboMode;
		this.token = userInfo.token;
		this.avatarUrl = userInfo.profileImageUrl;
		this.userDesc = userInfo.userDesc;
		this.userCode = userInfo.userCode;
	}

	public User(JSONObject json) {
		fromJson(json);
	}

	@Override
	public final JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			// org.json drops a key when put is given null, so null fields are left out here and
			// come back as empty strings from optString in fromJson.
			json.put("userid", userId);
			json.put("usercode", userCode);
			json.put("userdesc", userDesc);
			json.put("token", token);
			json.put("nickname", nickname);
			json.put("avatarurl", avatarUrl);
			json.put("loginkey", loginKey);
			json.put("logintype", loginType);
			json.put("clearPasswordFlg", clearPasswordFlag);
			json.put("verify", verify);
			json.put("updatetime", updateTime);
			json.put("isdelete", deleteFlag);
			json.put("isAutoAssign", autoAssign);
			json.put("password", password);
			json.put("flag_updatepassword", passwordUpdateFlag);
			json.put("flag_updateemail", emailUpdateFlag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * from json
	 */
	@Override
	public final void fromJson(JSONObject json) {
		super.fromJson(json);
		if (StringUtils.isNotEmpty(json)) {
			this.userId = json.optString("userid");
			this.userCode = json.optString("usercode");
			this.userDesc = json.optString("userdesc");
			this.token = json.optString("token");
			this.nickname = json.optString("nickname");
			this.avatarUrl = json.optString("avatarurl");
			this.loginKey = json.optString("loginkey");
			this.loginType = json.optString("logintype");
			this.clearPasswordFlag = json.optString("clearPasswordFlg");
			this.verify = json.optString("verify");
			// A missing "updatetime" reads as 0, so such a record loses to any dated copy when
			// LoginManager merges records.
			this.updateTime = json.optLong("updatetime");
			this.deleteFlag = json.optString("isdelete");
			this.autoAssign = json.optString("isAutoAssign");
			this.password = json.optString("password");
			this.passwordUpdateFlag = json.optString("flag_updatepassword");
			this.emailUpdateFlag = json.optString("flag_updateemail");
		}
	}

	/**
	 * is success.
	 * 
	 * @return true or false.
	 */
	@Override
	public final boolean isSuccess() {
		return resultCode == 1;
	}

	/**
	 * to string
	 */
	@Override
	public final String toString() {
		return toJson().toString();
	}

}
