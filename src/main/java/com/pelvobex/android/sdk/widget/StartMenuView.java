/*
 * A draggable floating button in its own window. A tap calls the MenuClickListener; a drag moves
 * the window and, on release, docks it at the corner of the screen quadrant where the finger
 * lifted. The docking corner is a static field shared by every instance. relayout turns that
 * corner into window gravity with zero offsets, and onTouch calls it after each new corner is
 * chosen. Drags call updateViewLayout, so getView must already be added to the WindowManager with
 * getLayoutParams.
 */
package com.pelvobex.android.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.util.StringUtils;

/*
 * StartMenuView
 * Note: 浮标按钮. 点击打开九宫格菜单, 拖动后停靠到最近的角落.
 */
public class StartMenuView implements MenuView, View.OnTouchListener {

	/*
	 * 停靠位置: 1 左上, 2 左下, 3 右上, 4 右下
	 */
	private static int duckPosition = PelvoBex.DUCKPOSITION_RIGHTBOTTOM;

	private final WindowManager windowManager;
	private final MenuClickListener listener;
	private final ImageView view;
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	/**
	 * Distance in pixels a finger must move before a touch counts as a drag.
	 */
	private final int touchSlop;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN; every drag offset is measured from them.
	 */
	private float downX, downY;
	/**
	 * Set once movement passes touchSlop and kept until the next press; on release it decides
	 * between docking and a click.
	 */
	private boolean dragging;

	public StartMenuView(Context context, String packageName, WindowManager windowManager, MenuClickListener listener) {
		this.windowManager = windowManager;
		this.listener = listener;
		view = new ImageView(context);
		view.setImageResource(StringUtils.getDrawableId(context, packageName, "pelvobex_menu_logo"));
		view.setOnTouchListener(this);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The overlay type is chosen by API level, so the button can float in a window not owned
		// by an activity.
		params.type = getWindowType();
		// Not focusable, so key input and focus stay with the window beneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Places the button at the current docking corner before it is first added.
		relayout();
	}

	/*
	 * 服务中显示的窗口类型
	 */
	public static int getWindowType() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	/**
	 * Any value outside the DUCKPOSITION_LEFTTOP to DUCKPOSITION_RIGHTBOTTOM range falls back to
	 * RIGHTBOTTOM.
	 */
	public static void setDuckPosition(int position) {
		duckPosition = position >= PelvoBex.DUCKPOSITION_LEFTTOP && position <= PelvoBex.DUCKPOSITION_RIGHTBOTTOM
				? position : PelvoBex.DUCKPOSITION_RIGHTBOTTOM;
	}

	public static int getDuckPosition() {
		return duckPosition;
	}

	private static boolean isLeft() {
		return duckPosition == PelvoBex.DUCKPOSITION_LEFTTOP || duckPosition == PelvoBex.DUCKPOSITION_LEFTBOTTOM;
	}

	private static boolean isTop() {
		return duckPosition == PelvoBex.DUCKPOSITION_LEFTTOP || duckPosition == PelvoBex.DUCKPOSITION_RIGHTTOP;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public WindowManager.LayoutParams getLayoutParams() {
		return params;
	}

	@Override
	public void relayout() {
		// Gravity picks the corner and the offsets are reset, so any drag offset is dropped once
		// the corner is set.
		params.gravity = (isLeft() ? Gravity.LEFT : Gravity.RIGHT) | (isTop() ? Gravity.TOP : Gravity.BOTTOM);
		params.x = 0;
		params.y = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Computed before the switch; on ACTION_DOWN they still refer to the previous press and go
		// unused.
		float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once dragging, every move follows the finger. Before that, moves within touchSlop on
			// both axes are ignored, so a shaky tap still counts as a click.
			if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				dragging = true;
				// 以停靠角为原点移动
				params.x = (int) (isLeft() ? dx : -dx);
				// With RIGHT or BOTTOM gravity a positive offset moves the window inward, hence
				// the sign flip. For example, docked bottom-right, a 30 px move to the right gives
				// x = -30, which shifts the window 30 px right.
				params.y = (int) (isTop() ? dy : -dy);
				windowManager.updateViewLayout(view, params);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				DisplayMetrics dm = v.getResources().getDisplayMetrics();
				// The quadrant comes from the lift point against half the screen. On a 1080×1920
				// screen, lifting at (500, 1500) is left and bottom, so the corner becomes
				// LEFTBOTTOM.
				boolean left = event.getRawX() < dm.widthPixels / 2, top = event.getRawY() < dm.heightPixels / 2;
				setDuckPosition(left ? (top ? PelvoBex.DUCKPOSITION_LEFTTOP : PelvoBex.DUCKPOSITION_LEFTBOTTOM)
						: (top ? PelvoBex.DUCKPOSITION_RIGHTTOP : PelvoBex.DUCKPOSITION_RIGHTBOTTOM));
				// Docking zeroes the offsets, so the window jumps from under the finger to the
				// chosen corner.
				relayout();
				windowManager.updateViewLayout(view, params);
			} else {
				// A press that never passed touchSlop counts as a tap.
				listener.onGridMenuClick();
			}
			break;
		}
		// Every event is consumed, so the view's own click handling never runs and taps are
		// detected only here.
		return true;
	}
}
