/*
 * A view added to a window together with its own layout params; relayout recomputes its placement,
 * which StartMenuView bases on the docking corner.
 */
package com.pelvobex.android.sdk.widget;

import android.view.View;
import android.view.WindowManager;

/*
 * MenuView
 * Note: 浮窗菜单界面, 由服务添加到窗口
 */
public interface MenuView {

	View getView();

	WindowManager.LayoutParams getLayoutParams();

	/*
	 * 按停靠位置重新布局
	 */
	void relayout();
}
