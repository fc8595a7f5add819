/*
 * Immutable record of the current user's id, token, nickname and avatar URL, handed to the game;
 * the constructor sets the fields once and afterwards they are only read.
 */
package com.pelvobex.android.sdk.extra;

/**
 * 提供给游戏的当前用户信息
 */
public class PelvoBexUserInfo {
	private final String userId;
	private final String token;
	private final String nickname;
	private final String avatarUrl;

	public PelvoBexUserInfo(String userId, String token, String nickname, String avatarUrl) {
		this.userId = userId;
		this.token = token;
		this.nickname = nickname;
		this.avatarUrl = avatarUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
