/*
 * Base for SDK screens. onCreate reads the orientation and flag from the launching intent, applies
 * the orientation, removes the title bar, goes fullscreen and registers a close receiver on an
 * action derived from the package name; onDestroy unregisters it. Subclasses call initViews after
 * setContentView, and initViews asks getBackMode and getRightMode how to set up the title bar's
 * left and right buttons. onClick and onBackPressed then act on the stored modes. The flags
 * "flag_menu" and "flag_manual_menu" switch both buttons to menu behaviour.
 */
package com.pelvobex.android.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * PelvoBex Activity基类<br>
 * 
 * 
 * <p>
 * 1.支持横竖屏全屏显示<br>
 * 2.统一启动其它Appfame，之间传参
 * 
 *
 */
public abstract class PelvoBexBaseActivity extends Activity implements View.OnClickListener {

	private final static String TAG = PelvoBexBaseActivity.class.getSimpleName();

	/**
	 * Holds 0 until onCreate runs; there -1 means no value was passed and is replaced by the
	 * PelvoBex default.
	 */
	protected int screenOrientation = 0;
	/**
	 * Empty unless the APPAAME_flag extra is present.
	 */
	protected String flag = "";

	protected Button leftButton;
	protected Button rightButton;
	/**
	 * Stays BACKMODE_NONE until initViews runs, and in that mode onLeftButtonClick does nothing.
	 */
	int backMode = BACKMODE_NONE;
	int rightMode = RIGHTMODE_NONE;

	BroadcastReceiver closeReceiver = null;

	/**
	 * Back modes use 11–14 and right modes use 21–22, so values of the two kinds never coincide.
	 */
	final static int BACKMODE_APPENTERACTIVITY = 11;
	final static int BACKMODE_ACCOUNTCENTERACTIVITY = 12;
	final static int BACKMODE_MANUALACTIVITY = 13;
	final static int BACKMODE_NONE = 14;

	final static int RIGHTMODE_BACKTOGAME = 21;
	final static int RIGHTMODE_NONE = 22;

	@Override
	public void onBackPressed() {
		onLeftButtonClick();
	}

	/**
	 * 标题左侧按钮及返回键的处理<br>
	 */
	private void onLeftButtonClick() {
		// In menu mode the grid menu is reopened and code 26 is broadcast, but only for menu
		// flags; finish runs in either case. Account-center mode returns RESULT_OK. Manual mode
		// sends broadcasts and does not call finish itself.
		if (BACKMODE_APPENTERACTIVITY == backMode) {
			// 返回游戏菜单
			if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
				PelvoBexNavigator.startGridMenu(this, flag);
				
				// 发送广播
				AppUtil.sendCodeBroadcast(PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), 26, this);
			}

			finish();
		} else if (BACKMODE_ACCOUNTCENTERACTIVITY == backMode) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (BACKMODE_MANUALACTIVITY == backMode) {
			
			// Unlike the other broadcasts, this one uses the flag string itself as the action.
			AppUtil.sendCodeBroadcast(flag, 33, this);
			PelvoBexNavigator.sendCloseMenuBroadcast(this, flag);  // 关闭菜单
		}
	}

	/**
	 * 标题右侧按钮点击事件<br>
	 * 目前只有点击菜单页"返回游戏"时调用<br>
	 * 
	 */
	protected final void onRightButtonClick() {
		// Both menu flags send code 33 on the package action, and any other flag sends nothing.
		// The close-menu broadcast is sent in every case.
		if ("flag_menu".equals(flag)) {
			AppUtil.sendCodeBroadcast(PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), 33, this);
		} else if ("flag_manual_menu".equals(flag)) {
			AppUtil.sendCodeBroadcast(PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), 33, this);
		}

		PelvoBexNavigator.sendCloseMenuBroadcast(this, flag);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppUtil.getViewIdByName("mLeftView_pelvobex_view_titlebar")) {
			onLeftButtonClick();
		} else if (v.getId() == AppUtil.getViewIdByName("mRightView_pelvobex_view_titlebar")) {
			// The right button acts only in RIGHTMODE_BACKTOGAME, even after setRightText has made
			// it visible.
			if (RIGHTMODE_BACKTOGAME == rightMode)
				onRightButtonClick();
		}
	}

	/**
	 * 绑定点击View
	 * 
	 * @param ids
	 *            View的id
	 */
	protected final void bindClickViews(int... ids) {
		AppUtil.setClickListeners(this, this, ids);
	}

	protected final View findViewByName(String id) {
		return findViewById(AppUtil.getViewIdByName(id));
	}

	/**
	 * 设置标题栏左右按钮
	 */
	protected void initViews() {
		leftButton = (Button) findViewById(AppUtil.getViewIdByName("mLeftView_pelvobex_view_titlebar"));
		rightButton = (Button) findViewById(AppUtil.getViewIdByName("mRightView_pelvobex_view_titlebar"));

		// Subclass overrides run here, inside initViews, so any field they read must already be
		// set before initViews is called.
		backMode = getBackMode();
		if (BACKMODE_APPENTERACTIVITY == backMode) {
			leftButton.setText(AppUtil.getStringIdByName("pelvobex_menu_btn_menu"));

		} else if (BACKMODE_ACCOUNTCENTERACTIVITY == backMode) {
			leftButton.setText(AppUtil.getStringIdByName("pelvobex_btn_back"));

		} else if (BACKMODE_MANUALACTIVITY == backMode) {
			leftButton.setText(AppUtil.getStringIdByName("pelvobex_btn_back"));

		} else if (BACKMODE_NONE == backMode) {
			// The default getBackMode never returns BACKMODE_NONE, so only an override can hide
			// the left button.
			leftButton.setVisibility(View.GONE);
		}

		rightMode = getRightMode();
		if (RIGHTMODE_BACKTOGAME == rightMode) {
			rightButton.setText(AppUtil.getStringIdByName("pelvobex_menu_btn_backgame"));
		} else if (RIGHTMODE_NONE == rightMode) {
			rightButton.setVisibility(View.GONE);
		}

		// Listeners are attached even to hidden buttons.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	protected final void setRightText(int textId) {
		// Makes the button visible but leaves rightMode unchanged, so clicks still do nothing
		// outside RIGHTMODE_BACKTOGAME.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(textId);
	}

	protected final void setTitleText(int xxText) {
		TextView tView = (TextView) findViewById(AppUtil.getViewIdByName("mTextView_pelvobex_view_titlebar"));
		// The null check lets this run on layouts without a title bar text view.
		if (StringUtils.isNotNull(tView)) {
			tView.setText(xxText);
		}
	}

	protected final void setTitleText(String xxText) {
		TextView tView = (TextView) findViewById(AppUtil.getViewIdByName("mTextView_pelvobex_view_titlebar"));
		if (StringUtils.isNotNull(tView)) {
			tView.setText(xxText);
		}
	}

	/**
	 * 返回按钮特殊需求修改
	 */
	int getBackMode() {
		if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			return BACKMODE_APPENTERACTIVITY;
		} else {
			return BACKMODE_ACCOUNTCENTERACTIVITY;
		}
	}

	/**
	 * 右按钮特殊需求修改
	 */
	int getRightMode() {
		if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			return RIGHTMODE_BACKTOGAME;
		} else {
			return RIGHTMODE_NONE;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// 获取应用横竖屏信息
		Intent intent = getIntent();
		if (StringUtils.isNotNull(intent)) {
			// The Bundle read below overwrites this value from the same extras. If neither read
			// finds the key, both return -1, which then falls back to the PelvoBex default.
			this.screenOrientation = intent.getIntExtra("APPAAME_SCREEN_ORIENTATION", -1);
		}

		Bundle bundle = intent.getExtras();
		if (StringUtils.isNotNull(bundle)) {
			this.screenOrientation = bundle.getInt("APPAAME_SCREEN_ORIENTATION", -1);
		}

		// 未传入时使用默认值
		if (-1 == this.screenOrientation) {
			this.screenOrientation = PelvoBex.getInstance().getScreen_orientation();
		}

		// Window features and flags are set here, before super.onCreate and before subclasses call
		// setContentView, because requestWindowFeature must come before any content is set.
		setRequestedOrientation(this.screenOrientation); // 设置横竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏

		// 获取传入的flag
		Intent i = getIntent();
		if (StringUtils.isNotNull(i)) {
			if (i.hasExtra("APPAAME_flag")) {
				this.flag = i.getStringExtra("APPAAME_flag");
			}

			// The Bundle is consulted only when the direct read left flag empty.
			if (StringUtils.isEmpty(this.flag)) {
				Bundle b = i.getExtras();
				if (StringUtils.isNotNull(b)) {
					if (b.containsKey("APPAAME_flag")) {
						this.flag = b.getString("APPAAME_flag");
					}
				}
			}
		}

		super.onCreate(savedInstanceState);
		
		// Only the first screen created while no context is stored sets the application context in
		// AppUtil.
		if (AppUtil.getAppContext() == null) {
			AppUtil.setAppContext(getApplicationContext());
		}
		
		// 注册关闭广播
		this.closeReceiver = new CloseReceiver(this);
		// Every instance registers its own receiver on the same action, so one close broadcast
		// reaches every open SDK screen.
		IntentFilter filter = new IntentFilter(PelvoBex.getPackageName().concat("_APPAAME_ACTION_CLOSEACTIVITY_MENU"));
		this.registerReceiver(closeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (StringUtils.isNotNull(closeReceiver)) {
			unregisterReceiver(closeReceiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume calls are made only when a Umeng key is configured, and the
		// same check guards both calls.
		if (StringUtils.isNotEmpty(LoginManager.getUmengKey())) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();	
		if (StringUtils.isNotEmpty(LoginManager.getUmengKey())) {
			MobclickAgent.onResume(this);
		}
	}
}
