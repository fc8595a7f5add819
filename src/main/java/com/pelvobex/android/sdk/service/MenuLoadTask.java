/*
 * Checks once a second, on the main looper, whether this process is visible, and broadcasts the
 * service's run or pause action each time that changes. execute schedules the first check, each
 * run schedules the next one, and stop removes any run still pending.
 */
package com.pelvobex.android.sdk.service;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/*
 * MenuLoadTask
 * Note: 定时检查游戏是否在前台, 切换时发送应用运行/暂停广播
 */
final class MenuLoadTask implements Runnable {

	static final long INTERVAL = 1000L;

	final PelvoBexMenuService menuService;

	final Handler handler = new Handler(Looper.getMainLooper());

	/*
	 * 游戏是否在前台
	 */
	boolean running = true;

	MenuLoadTask(PelvoBexMenuService menuservice) {
		menuService = menuservice;
	}

	final void execute() {
		handler.postDelayed(this, INTERVAL);
	}

	final void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public final void run() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// An importance at or below IMPORTANCE_VISIBLE counts as foreground, because lower values
		// mean more important.
		boolean foreground = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
		// Only changes are broadcast. Because running starts as true, no run broadcast is sent at
		// startup if the game is already in the foreground.
		if (foreground != running) {
			running = foreground;
			menuService.sendBroadcast(new Intent(foreground ? menuService.appRunAction : menuService.appPauseAction));
		}
		handler.postDelayed(this, INTERVAL);
	}
}
