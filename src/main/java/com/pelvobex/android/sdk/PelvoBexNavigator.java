/*
 * Static helpers that move the player between the SDK screens and the floating menu, choosing the
 * screen by LoginManager's login state. Most screen openers first send a menu-pause broadcast,
 * then call startActivityWithExtras, which puts the screen orientation and the caller's flag on
 * every intent. Menu changes are signalled by broadcasts whose actions start with
 * PelvoBex.getPackageName(). Every logout goes through logoutAndToast: a server request when the
 * network is up, then local login state is cleared, a toast is shown, a close-menu broadcast is
 * sent, and result code 6 is broadcast.
 */
package com.pelvobex.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.pelvobex.android.sdk.activity.PelvoBexAcountCenterActivity;
import com.pelvobex.android.sdk.activity.PelvoBexGridMenuActivity;
import com.pelvobex.android.sdk.activity.PelvoBexLoginActivity;
import com.pelvobex.android.sdk.activity.PelvoBexShowWebViewActivity;
import com.pelvobex.android.sdk.activity.PelvoBexVoucherActivity;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PelvoBexNavigator {
	public static final String TAG = PelvoBexNavigator.class.getSimpleName();

	/**
	 * 发送开启悬浮按钮广播
	 */
	public static void sendStartMenuBroadcast(Context context) {
		// Broadcast actions here are built from PelvoBex.getPackageName(), so receivers must
		// register the same prefixed action.
		Intent intent = new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_START_MENU_POSTFIX");
		context.sendBroadcast(intent);
	}

	/**
	 * 启动新的activity
	 *
	 * @param context       Context对象
	 * @param activityClass 需要打开的activity
	 * @param flag          标识
	 * @param outParams     传递的参数
	 */
	public static void startActivityWithExtras(Context context, Class activityClass, String flag, HashMap outParams) {
		// The orientation and flag extras are always set. Each outParams entry's key and value is
		// cast to String, so a map holding other types fails with ClassCastException.
		Intent intent = new Intent(context, activityClass);
		intent.putExtra("APPAAME_SCREEN_ORIENTATION", PelvoBex.getScreen_orientation());
		intent.putExtra("APPAAME_flag", flag);
		if (StringUtils.isNotEmpty(outParams)) {
			Iterator iterator = outParams.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				intent.putExtra((String) entry.getKey(), (String) entry.getValue());
			}
		}
		// Only "flag_menu" adds FLAG_ACTIVITY_NEW_TASK. Android requires that flag when an
		// activity is started from a context that is not an Activity, so other flags need an
		// Activity context.
		if ("flag_menu".equals(flag)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}


	/**
	 * 发送关闭菜单的广播
	 *
	 * @param context Context对象
	 * @param flag    关闭标识
	 */
	public static void sendCloseMenuBroadcast(Context context, String flag) {
		Intent closeIntent = new Intent(PelvoBex.getPackageName() + "_APPAAME_ACTION_CLOSEACTIVITY_MENU");
		// The flag is passed on as APPAAME_CLOSEFLAG so that receivers can tell which caller
		// closed the menu.
		closeIntent.putExtra("APPAAME_CLOSEFLAG", flag);
		context.sendBroadcast(closeIntent);
		// The menu is unhidden and a show broadcast sent only while LoginManager reports the logo
		// shown.
		if (LoginManager.getInstance().isLogoShown()) {
			// The menu is unhidden before the show broadcast goes out, so receivers see the
			// service's hidden state already cleared.
			PelvoBexMenuService.setMenuHidden(false);
			Intent showIntent = new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_MENU_SHOW_START_POSTFIX");
			context.sendBroadcast(showIntent);
		}
	}

	/**
	 * 启动支付界面
	 */
	public static void startVoucherActivity(Context context, String flag, String goodsid) {
		sendMenuPauseBroadcast(context);
		HashMap outParams = new HashMap();
		// goodsid is added only when it is non-empty, but APPAAME_BACKSENDMESSAGE "1" is always
		// sent.
		if (StringUtils.isNotEmpty(goodsid)) {
			outParams.put("goodsid", goodsid);
		}
		outParams.put("APPAAME_BACKSENDMESSAGE", "1");
		PelvoBexNavigator.startActivityWithExtras(context, PelvoBexVoucherActivity.class, flag,
				outParams);
	}

	/**
	 * 根据登录状态显示活动中心界面或跳转到登录界面
	 *
	 * @param context Context 对象
	 * @param title   活动中心界面的标题
	 * @param url     活动中心界面的url
	 * @param flag    标识
	 * @param login   活动类型，3需要登录
	 */
	public static void openWebViewOrLogin(Context context, String title, String url, String flag, String login) {
		// 是否是只能登录之后才能参加
		if (!"3".equals(login) || LoginManager.getInstance().isLoggedIn()) {
			// A login value of anything but "3", null included, opens the web view without
			// checking login. For example, "3" while logged out goes to the login screen with no
			// extras.
			sendMenuPauseBroadcast(context);
			HashMap params = new HashMap();
			params.put("APPAAME_title", title);
			params.put("APPAAME_url", url);
			PelvoBexNavigator.startActivityWithExtras(context, PelvoBexShowWebViewActivity.class, flag,
					params);
		} else {
			sendMenuPauseBroadcast(context);
			PelvoBexNavigator.startActivityWithExtras(context, PelvoBexLoginActivity.class, flag, null);
		}
	}

	/**
	 * 复制旧用户信息
	 *
	 * @param user 当前用户对象
	 */
	public static void copyCachedUserInfo(User user) {
		// 从本地缓存中获取用户数据
		LoginManager loginManager = LoginManager.getInstance();
		// If no cached user has this userId, the user is left unchanged. Otherwise four fields are
		// overwritten from the cache.
		User cachedUser = loginManager.findUserById(user.userId);
		if (StringUtils.isNotNull(cachedUser)) {
			// 缓存中有该用户信息，从缓存中获取用户信息。
			user.autoAssign = cachedUser.autoAssign;
			user.emailUpdateFlag = cachedUser.emailUpdateFlag;
			user.passwordUpdateFlag = cachedUser.passwordUpdateFlag;
			user.password = cachedUser.password;
		}
	}

	/**
	 * 填充新登录用户信息
	 *
	 * @param user     当前用户
	 * @param email    注册邮箱
	 * @param password 用户密码
	 */
	public static void updateUserInfo(User user, String email, String password) {
		// 从本地缓存中获取用户数据
		LoginManager loginManager = LoginManager.getInstance();
		// Nothing changes when no cached user matches. If one does, email and password must be
		// non-null, because equalsIgnoreCase and equals are called on them.
		User cachedUser = loginManager.findUserById(user.userId);
		if (StringUtils.isNotNull(cachedUser)) {
			// 缓存中有该用户信息，从缓存中获取用户信息。
			String cachedUserCode = cachedUser.userCode;
			String cachedPassword = cachedUser.password;
			// 判断邮箱是否与缓存一致
			if (!email.equalsIgnoreCase(cachedUserCode)) {
				// 邮箱与缓存不一致
				user.emailUpdateFlag = "1";
			} else {
				user.emailUpdateFlag = cachedUser.emailUpdateFlag;
			}
			// A changed password counts only when the cache holds a non-empty one. For example, a
			// cached "" with a new "abc" keeps the cached flag and password.
			if (StringUtils.isNotEmpty(cachedPassword) && !password.equals(cachedPassword)) {
				// 密码与缓存不一致
				user.passwordUpdateFlag = "1";
				user.password = "";
			} else {
				user.passwordUpdateFlag = cachedUser.passwordUpdateFlag;
				user.password = cachedUser.password;
			}
			if (email.equalsIgnoreCase(cachedUserCode) && (!StringUtils.isNotEmpty(cachedPassword) || password.equals(cachedPassword))) {
				user.autoAssign = cachedUser.autoAssign;
			} else {
				user.autoAssign = "0";
			}
		}
	}

	/**
	 * 发送游戏横竖屏切换广播
	 *
	 * @param context Context对象
	 */
	public static void sendOrientationChangeBroadcast(Context context) {
		Intent intent = new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_SCREENORIENTATION_CHANGE");
		context.sendBroadcast(intent);
	}

	/**
	 * 开启用户账户或登录界面
	 *
	 * @param context Context 对象
	 * @param s       标识
	 */
	public static void startAccountOrLogin(Context context, String s) {
		// The pause broadcast goes out before the login check, so the menu pauses whichever screen
		// opens.
		PelvoBexNavigator.sendMenuPauseBroadcast(context);
		if (LoginManager.getInstance().isLoggedIn()) {
			// 用户已登录，开启账户界面
			PelvoBexNavigator.startActivityWithExtras(context, PelvoBexAcountCenterActivity.class, s, null);
		} else {
			// 用户未登录，开启登录界面
			PelvoBexNavigator.startActivityWithExtras(context, PelvoBexLoginActivity.class, s, null);
		}
	}

	/**
	 * 显示"请先登录"提示信息
	 * 如已登录，登出账号
	 * @param context Context对象
	 * @param s       标识
	 */
	public static void showLoginHint(Context context, String s, String packageName) {
		int resId;
		// When logged out, this shows a toast, closes the menu and broadcasts code 38. When logged
		// in, it logs out with the success hint, which broadcasts code 6 instead.
		if (!LoginManager.getInstance().isLoggedIn()) {
			// 请先登录
			resId = StringUtils.getStringId(context, packageName, "pelvobex_hint_please_login");
			// Toast errors are caught and printed so that the close broadcast and code broadcast
			// still run.
			try {
				Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
				if (StringUtils.isNotNull(toast)) {
					toast.setText(context.getText(resId));
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			PelvoBexNavigator.sendCloseMenuBroadcast(context, s);
			// Both menu flags send the code to the package-prefixed message action. Any other flag
			// is itself used as the broadcast action.
			if ("flag_menu".equals(s) || "flag_manual_menu".equals(s)) {
				String flag = PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX");
				AppUtil.sendCodeBroadcast(flag, 38, context);
			} else {
				AppUtil.sendCodeBroadcast(s, 38, context);
			}
		} else {
			String hint = AppUtil
					.getString(StringUtils.getStringId(context, packageName, "pelvobex_hint_logout_success"));
			PelvoBexNavigator.logoutAndToast(context, s, hint);
		}
	}

	/**
	 * 发送view disappear广播
	 *
	 * @param context Context对象
	 */
	public static void sendMenuPauseBroadcast(Context context) {
		Intent intent = new Intent(PelvoBex.getPackageName() + ".PELVOBEX_ACTION_MENU_PAUSE_START_POSTFIX");
		context.sendBroadcast(intent);
	}

	/**
	 * 开启菜单Service
	 */
	public static void startMenuService(Context context, String packageName) {
		Log.e(TAG, "startService............");
		Intent intent = new Intent();
		Class cls = PelvoBexMenuService.class;
		intent.setClass(context, cls);
		// The service receives the game's package name through the APPAAME_PACKAGENAME extra.
		intent.putExtra("APPAAME_PACKAGENAME", packageName);//游戏包名
		context.startService(intent);
	}

	/**
	 * 处理登出
	 */
	public static void handleLogout(Context context, String flag, String hint) {
		// 登出
		PelvoBexNavigator.logoutAndToast(context, flag, hint);
	}

	/**
	 * 显示服务条款
	 */
	public static void showAgreement(Context context) {
		HashMap<String, String> outParams = new HashMap<>();
		outParams.put("APPAAME_title",
				context.getString(AppUtil.getStringIdByName("pelvobex_text_protocol_title")));
		// The flag passed is "", so no NEW_TASK flag is added and the context must be able to
		// start activities directly.
		outParams.put("APPAAME_url", "http://www.sdkvendor.example/Agreement.php");
		/**显示sdk 版本号*/
		outParams.put("APPAAME_ISSHOW_SDKVERSION", "1");
		PelvoBexNavigator.startActivityWithExtras(context, PelvoBexShowWebViewActivity.class, "",
				outParams);
	}

	/**
	 * 启动9宫格菜单界面
	 */
	public static void startGridMenu(Context context, String flag) {
		// The menu is paused before the grid screen opens, the same as the other screen openers.
		PelvoBexNavigator.sendMenuPauseBroadcast(context);
		PelvoBexNavigator.startActivityWithExtras(context, PelvoBexGridMenuActivity.class, flag, null);
	}

	/**
	 * 退出登录
	 */
	private static void logoutAndToast(Context context, String flag, String hint) {
		// 发送登出请求
		if (NetworkUtil.isNetworkAvailable(context)) {
			// The server logout request is created only when the network is available, and its
			// reply is only logged by LogoutCallback.
			new GetRequest(ApiConfig.LOGOUT_URL, RequestParams.buildTypeParams("1"),
					RequestParams.buildQueryString(), new LogoutCallback());
		}
		// 清除登陆缓存
		LoginManager.getInstance().logout();
		// Local login state is cleared whether or not a request was made: logout runs on the
		// current instance, then the singleton is reset.
		LoginManager.resetInstance();
		try {
			Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			if (StringUtils.isNotNull(toast)) {
				toast.setText(hint);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The menu is closed before the code is sent, as in showLoginHint.
		sendCloseMenuBroadcast(context, flag);// 关闭悬浮按钮
		// Code 6 follows the same routing as code 38: menu flags use the package-prefixed message
		// action, and any other flag is itself the action.
		if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			String messageAction = PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX");
			// 发送退出广播
			AppUtil.sendCodeBroadcast(messageAction, 6, context);
		} else {
			// 登出回调
			AppUtil.sendCodeBroadcast(flag, 6, context);
		}
	}


	/**
	 * 停止菜单Service
	 */
	public static void stopMenuService(Context context) {
		Log.e(TAG, "stopService............");
		Intent intent = new Intent();
		Class cls = PelvoBexMenuService.class;
		intent.setClass(context, cls);
		// Stopping needs only the service class on the intent. No package-name extra is sent.
		context.stopService(intent);
	}
}
