/*
 * Routes clicks in the account-center menu by comparing the clicked item's text with localized
 * string resources. A match opens the change-password screen, the change-email screen (for either
 * of two email labels) or the pay-record web page. getItemText reads the same list, so a label and
 * its action both come from the list items.
 */
package com.pelvobex.android.sdk.activity;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.widget.MenuItemCallback;

/**
 * 菜单点击监听器与适配器
 * 
 * @see com.pelvobex.android.sdk.widget.MenuItemCallback
 */

final class AccountCenterMenuCallback implements MenuItemCallback {
	final PelvoBexAcountCenterActivity accountCenterActivity;

	AccountCenterMenuCallback(PelvoBexAcountCenterActivity activity) {
		this.accountCenterActivity = activity;
	}

	@Override
	public String getItemText(int itemId) {
		// The list item is cast to String. A null item becomes "", so this method never returns
		// null.
		String strText = (String) accountCenterActivity.menuListView.getItem(itemId);
		return strText == null ? "" : strText;
	}

	/**
	 * 个人信息列表事件监听对象
	 */
	@Override
	public void onItemClick(int position) {
		String strText = (String) accountCenterActivity.menuListView.getItem(position);
		// Both sides come from getString, so matching stays consistent as long as the list is
		// filled from the same resources. Text that matches no label falls through every branch
		// and does nothing.
		if (accountCenterActivity
				.getString(AppUtil.getStringIdByName("pelvobex_menu_text_change_password"))
				.equals(strText)) {
			PelvoBexAcountCenterActivity.startChangePassword(accountCenterActivity);
		} else if (accountCenterActivity.getString(
				AppUtil.getStringIdByName("pelvobex_menu_text_change_email2")).equals(
				strText)
				|| accountCenterActivity.getString(
						AppUtil.getStringIdByName("pelvobex_menu_text_change_email")).equals(
						strText)) {
			PelvoBexAcountCenterActivity.startChangeEmail(accountCenterActivity);
		} else if (accountCenterActivity.getString(
				AppUtil.getStringIdByName("pelvobex_text_payrecord")).equals(strText)) {
			// The pay-record label is reused as the page title, and both trailing arguments are
			// empty strings.
			PelvoBexNavigator.openWebViewOrLogin(accountCenterActivity,
					accountCenterActivity.getString(AppUtil
							.getStringIdByName("pelvobex_text_payrecord")),
					"http://mpay.example/myorder.php", "", "");
		}
	}
}
