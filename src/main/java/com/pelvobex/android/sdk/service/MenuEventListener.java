/*
 * Handles a tap on the floating icon by detaching the icon from the window and then opening the
 * grid menu through PelvoBexNavigator with the flag_menu marker, using the service's application
 * context.
 */
package com.pelvobex.android.sdk.service;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.widget.MenuClickListener;

/*
 * MenuEventListener
 * Note: 监听点击事件
 */
final class MenuEventListener implements MenuClickListener {
	
    final PelvoBexMenuService menuService;

    MenuEventListener(PelvoBexMenuService menuservice) {
        menuService = menuservice;
    }

    @Override
    public final void onGridMenuClick() {
    	Logger.debug(PelvoBexMenuService.tag, "showGridMenu..........");
    	menuService.removeMenuView();
    	PelvoBexNavigator.startGridMenu(menuService.getApplicationContext(), "flag_menu");
    }
}
