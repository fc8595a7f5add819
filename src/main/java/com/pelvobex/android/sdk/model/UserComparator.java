/*
 * Sorts User objects by updateTime, newest first. The arguments are swapped to reverse the order,
 * and Long.compare avoids the overflow that subtracting the times could cause.
 */
package com.pelvobex.android.sdk.model;

import java.util.Comparator;

/**
 * 按更新时间由新到旧排列
 */
final class UserComparator implements Comparator {
	final LoginManager loginManager;

	UserComparator(LoginManager loginManager) {
		this.loginManager = loginManager;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return Long.compare(((User) o2).updateTime, ((User) o1).updateTime);
	}
}
