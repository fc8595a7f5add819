/*
 * Routes floating-menu broadcasts to PelvoBexMenuService by comparing the intent action with the
 * service's per-package action strings. It reads and changes the service's static flags started,
 * menuHidden and menuShown, and uses its windowManager and menuView. It depends on onStartCommand
 * having built those actions and registered this receiver. Pause and resume also toggle
 * LoginManager's needs-verify flag, so a VerifyDialog appears once when the app comes back.
 */
package com.pelvobex.android.sdk.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.StringUtils;
import com.pelvobex.android.sdk.widget.VerifyDialog;

/*
 * MenuActionReceiver
 * Note: 广播接收处理者
 */
final class MenuActionReceiver extends BroadcastReceiver {

    final PelvoBexMenuService menuService;

    MenuActionReceiver(PelvoBexMenuService menuservice) {
    	super();
        menuService = menuservice;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String s = intent.getAction();
        // Start clears the hidden flag before showing the menu, because the run branch below
        // re-adds the menu only while it is not hidden.
        if (menuService.startMenuAction.equals(s)){
        	Logger.info(PelvoBexMenuService.tag, "开始菜单服务...");
        	PelvoBexMenuService.started = true;
        	PelvoBexMenuService.setMenuHidden(false);
        	menuService.showStartMenu();
        	
        }else if (menuService.appRunAction.equals(s)) {
        	Logger.debug(PelvoBexMenuService.tag, "应用运行中..."+s);
            if (PelvoBexMenuService.started && !PelvoBexMenuService.menuHidden) {
            	if (!PelvoBexMenuService.menuShown) {
            		// With no view built yet, the full start menu is created; otherwise the
            		// existing view is attached again as it is.
            		if(menuService.menuView == null){
            			menuService.showStartMenu();
            		} else {
	                    menuService.windowManager.addView(menuService.menuView.getView(), menuService.menuView.getLayoutParams());
	                    PelvoBexMenuService.menuShown = true;
            		}
            	}
            }
            //判断切换页面时是否需要显示sdk登录/注册页面
            if(LoginManager.getInstance().isNeedsVerify()){
            	(new VerifyDialog(context)).show();
            	// Clearing the flag right after showing limits the dialog to one per pause and
            	// resume, until the next pause sets the flag again.
            	LoginManager.getInstance().setNeedsVerify(false);
            }
        }else if (menuService.appPauseAction.equals(s)) {
        	Logger.debug(PelvoBexMenuService.tag, "应用暂停中..."+s);
        	menuService.removeMenuView();
            //切换页面后修改标志
            LoginManager.getInstance().setNeedsVerify(true); 
        }else if (menuService.orientationAction.equals(s)) {
        	Logger.debug(PelvoBexMenuService.tag, "屏幕方向改变..."+s);
            if (PelvoBexMenuService.started && !PelvoBexMenuService.menuHidden) {
        		if (StringUtils.isNotNull(menuService.menuView)){
        			// Detach, relayout, then re-add, so that the window gets layout params that
        			// fit the new orientation.
        			menuService.removeMenuView();
        			menuService.menuView.relayout();
                    menuService.windowManager.addView(menuService.menuView.getView(), menuService.menuView.getLayoutParams());
        			PelvoBexMenuService.menuShown = true;
        		}
            }
        }else if (menuService.showStartAction.equals(s)){
        	Logger.debug(PelvoBexMenuService.tag, "显示开始菜单..."+s);
            if (PelvoBexMenuService.started) {
            	menuService.showStartMenu();
            }
        }else if (menuService.pauseStartAction.equals(s)){
        	Logger.debug(PelvoBexMenuService.tag, "隐藏开始菜单...");
            PelvoBexMenuService.setMenuHidden(true);
            menuService.removeMenuView();
        }else if (menuService.messageAction.equals(s) || menuService.loginAction.equals(s)){
        	// Only these two codes show the dialog; a missing extra reads as 0 and is ignored.
        	if(35 == intent.getIntExtra("APPAAME_CODE", 0) || 36 == intent.getIntExtra("APPAAME_CODE", 0)){
        		//目前两条都用以显示验证窗口
        		Logger.debug(PelvoBexMenuService.tag, "服务中。。登录/切换账号成功...");
        		//判断切换页面时是否需要显示sdk登录/注册页面
                LoginManager.getInstance().setNeedsVerify(true);
                if(LoginManager.getInstance().isNeedsVerify()){
                	(new VerifyDialog(context)).show();
                	LoginManager.getInstance().setNeedsVerify(false);
                }
        	}
        }
    }
}
