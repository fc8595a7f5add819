/*
 * Callback that StartMenuView calls when the floating button is released without being dragged.
 */
package com.pelvobex.android.sdk.widget;

/*
 * MenuClickListener
 * Note: 浮标点击回调
 */
public interface MenuClickListener {

	void onGridMenuClick();
}
