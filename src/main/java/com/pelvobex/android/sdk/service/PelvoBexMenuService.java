/*
 * Runs a started service, with onBind returning null, that owns the floating menu window. On the
 * first start intent that carries a package name, it derives eight broadcast actions from that
 * name, registers a MenuActionReceiver for them, starts a MenuLoadTask and gets the WindowManager.
 * After that, the receiver calls removeMenuView and showStartMenu as the app runs, pauses or
 * rotates. The flags started, menuHidden, menuShown and initialized are static, so the receiver
 * shares them and they persist until onDestroy resets them.
 */
package com.pelvobex.android.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.PreferenceStore;
import com.pelvobex.android.sdk.util.StringUtils;
import com.pelvobex.android.sdk.widget.MenuView;
import com.pelvobex.android.sdk.widget.StartMenuView;

/*
 * PelvoBexMenuService
 * Note: 显示浮窗菜单. MenuActionReceiver广播接收器, 符合action 就show/hidden 浮标菜单。
 */
public class PelvoBexMenuService extends Service {
	
	static final String tag = PelvoBexMenuService.class.getSimpleName(); 
	
	WindowManager windowManager;
	
	/*
	 * 是否启动服务
	 */
	static boolean started = false;
	
	/*
	 * 隐藏菜单
	 */
	static boolean menuHidden = false;
	
	/**
	 * Guards the one-time setup in onStartCommand, so repeated start commands neither register the
	 * receiver twice nor start a second load task.
	 */
	private static boolean initialized = false;
	
	/*
	 * 菜单界面
	 */
	MenuView menuView;
	
	/*
	 * 浮标菜单是否显示
	 */
	static boolean menuShown = false;
	
	/*
	 * 广播接收者
	 */
	MenuActionReceiver actionReceiver;
	
	/**
	 * Kept so that onDestroy can stop the task if it is still running.
	 */
	MenuLoadTask loadTask;
	
	/*
	 * 当前运行程序包名
	 */
	String packageName = "";
	
	/*
	 * 开启浮标菜单广播
	 */
	String startMenuAction = "";
	
	/*
	 * App 运行显示浮标
	 */
	String appRunAction = "";
	
	/*
	 * App 暂停 隐藏浮标
	 */
	String appPauseAction = "";
	
	/*
	 * 屏幕方向改变
	 */
	String orientationAction = "";
	
	/*
	 * 显示开始菜单界面
	 */
	String showStartAction = "";
	
	/*
	 * 隐藏开始菜单界面
	 */
	String pauseStartAction = "";
	
	/*
	 * 消息中心--登录/切换账号成功广播
	 */
	String messageAction = "";
	
	/*
	 * 登录窗口--登录广播
	 */
	String loginAction = "";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug(tag, "onCreate..");
	}

	@Override
	public void onDestroy() {
		// Teardown runs in reverse order of setup: stop loading, unregister the receiver, then
		// detach the view while windowManager is still set. Resetting initialized lets the next
		// onStartCommand run the whole setup again.
		if(this.loadTask != null){
			this.loadTask.stop();
			this.loadTask = null;
		}
		if(actionReceiver != null){
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		removeMenuView();
		menuHidden = false;
	    started = false;
	    initialized = false;
		super.onDestroy();
		Logger.debug(tag, "service onDestroy..");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.debug(tag, "onStart..........");
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(tag, "onStartCommand..........");
		// Intents without the package extra, including the null intent a restarted service can
		// receive, skip setup and only reach the superclass.
		if(intent != null && intent.hasExtra("APPAAME_PACKAGENAME")){
			packageName = intent.getStringExtra("APPAAME_PACKAGENAME");
			if(StringUtils.isEmpty(packageName)){
				Log.e(tag, new IllegalStateException("PelvoBex SDK Error: please init packageName!").getMessage());
				stopSelf();
			}else if(!initialized){
				// Each action is the package name plus a fixed suffix; for example,
				// com.example.game gives com.example.game.PELVOBEX_ACTION_START_MENU_POSTFIX.
				// Senders must build the identical string for the receiver to match it.
				startMenuAction = new StringBuilder().append(packageName).append(".PELVOBEX_ACTION_START_MENU_POSTFIX").toString();
				appRunAction = new StringBuilder().append(packageName).append(".PELVOBEX_ACTION_APPLICATION_RUN_POSTFIX").toString();
				appPauseAction = new StringBuilder().append(packageName).append(".PELVOBEX_ACTION_MENU_APPLICATION_PAUSE_POSTFIX").toString();
				orientationAction = new StringBuilder().append(packageName).append(".PELVOBEX_ACTION_SCREENORIENTATION_CHANGE").toString();
				showStartAction = new StringBuilder().append(packageName).append(".PELVOBEX_ACTION_MENU_SHOW_START_POSTFIX").toString();
				pauseStartAction = new StringBuilder().append(packageName).append(".PELVOBEX_ACTION_MENU_PAUSE_START_POSTFIX").toString();
				messageAction = new StringBuilder().append(packageName).append("_APPAAME_ACTION_MESSAGE_POSTFIX").toString();
				loginAction = new StringBuilder().append(packageName).append("_APPAAME_ACTION_LOGIN").toString();
				int lastPosition = PreferenceStore.getInstance("pelvobex_pfrfile_user_config").getInt("PELVOBEX_KEY_LASTDUCHPOSITION");
				// A stored position greater than zero wins; zero or below falls back to
				// LoginManager's initial position.
				StartMenuView.setDuckPosition(lastPosition > 0 ? lastPosition : LoginManager.getInstance().getInitDuckPosition());
				actionReceiver = new MenuActionReceiver(this);
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(startMenuAction);
				intentFilter.addAction(appRunAction);
				intentFilter.addAction(appPauseAction);
				intentFilter.addAction(orientationAction);
				intentFilter.addAction(showStartAction);
				intentFilter.addAction(pauseStartAction);
				intentFilter.addAction(messageAction);
				intentFilter.addAction(loginAction);
				registerReceiver(actionReceiver, intentFilter);
				loadTask = new MenuLoadTask(this);
				loadTask.execute();
				windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				initialized = true;
				// When the logo should show, a start-menu broadcast is sent; the receiver
				// registered above handles it by showing the icon.
				if(LoginManager.getInstance().isLogoShown()){
					PelvoBexNavigator.sendStartMenuBroadcast(AppUtil.getAppContext());
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 设置是否隐藏浮标, 当退出游戏完全后台运行才隐藏.
	 * @param hidden
	 */
	public static void setMenuHidden(boolean hidden){
		menuHidden = hidden;
	}
	
	public static boolean isStarted(){
		return started;
	}
	
	/*
	 * 移除菜单
	 */
	final void removeMenuView(){
		// The view is removed only if it is attached (it has a parent); otherwise menuShown keeps
		// its value.
		if(menuShown && menuView != null){
			View v = menuView.getView();
			if(v != null && v.getParent()!=null){
				windowManager.removeView(v);
				menuShown = false;
			}
		}
	}
	
	/*
	 * 显示开始菜单界面
	 */
	final void showStartMenu(){
		Logger.debug(tag, "showStartMenu..........");
		// Any current view is detached first. If that removal did not happen, menuShown stays true
		// and no new view is built.
		removeMenuView();
		if(!menuShown){
			// A new StartMenuView replaces the old one each time, wired to MenuEventListener so
			// that a tap leads to the grid menu.
			menuView = new StartMenuView(getApplicationContext(), packageName, windowManager, new MenuEventListener(this));
			windowManager.addView(menuView.getView(), menuView.getLayoutParams());
			menuShown = true;
		}
	}
}
