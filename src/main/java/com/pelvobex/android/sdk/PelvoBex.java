/*
 * Serves as the SDK's public entry point, a lazily created singleton. Most calls register the
 * caller's OnProcessListener as a broadcast receiver on an action string built from the host
 * package name plus a fixed suffix. The SDK then reports results by broadcasting on that action.
 * Receivers are kept one per action in a static map. Login and update results return through the
 * AccountPresenter handler to PelvoBexMessageHandler, which calls back into the static helpers
 * here. init must run first, because it stores the application context and package name that
 * nearly every other method reads through AppUtil and LoginManager.
 */
package com.pelvobex.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.pelvobex.android.sdk.activity.PelvoBexLoginActivity;
import com.pelvobex.android.sdk.activity.PelvoBexRegisterActivity;
import com.pelvobex.android.sdk.activity.PelvoBexWindowAdsActivity;
import com.pelvobex.android.sdk.extra.PelvoBexInfo;
import com.pelvobex.android.sdk.extra.PelvoBexUserInfo;
import com.pelvobex.android.sdk.listener.OnProcessListener;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.network.PostRequest;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.receiver.PelvoBexProcessReceiver;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.CodecUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.Encryptor;
import com.pelvobex.android.sdk.util.HashUtil;
import com.pelvobex.android.sdk.util.Logger;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.PreferenceStore;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.SdkUtils;
import com.pelvobex.android.sdk.util.StorageUtil;
import com.pelvobex.android.sdk.util.StringCodec;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class PelvoBex {

	/**最小化菜单到角落位置，左上角*/
	public static final int DUCKPOSITION_LEFTTOP = 1;
	
	/**最小化菜单到角落位置，左下角*/
	public static final int DUCKPOSITION_LEFTBOTTOM = 2;
	
	/**最小化菜单到角落位置，右上角*/
	public static final int DUCKPOSITION_RIGHTTOP = 3;
	
	/**最小化菜单到角落位置，右下角*/
	public static final int DUCKPOSITION_RIGHTBOTTOM = 4;
	
	/*屏幕方向*/
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;  //横屏
	
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;    //竖屏
	
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;
	
	public static final int SCREEN_ORIENTATION_SENSOR_PORTRAIT = 7;

	public static final String KEY_ADSID = "ads_id";
	public static final String ERROR_MESSAGE = "key_error_message";
	public static final String TPYE = "key_type";
	public static final String KEY_GOODS_ID = "goodsid";
	public static final String KEY_ORDER_CODE = "ordercode";
	
	public static final String MENUITEM_NAME = "MENUITEM_NAME";
	public static final String TAG = PelvoBex.class.getSimpleName();
	/**
	 * Maps each action string to its registered PelvoBexProcessReceiver. Registering an action
	 * again replaces and unregisters the old receiver, so only the latest listener for an action
	 * gets broadcasts.
	 */
	private static HashMap receivers = new HashMap();
	/**
	 * Holds listeners added through setMessageCallBack. clearCallbacks empties it on init and
	 * finish.
	 */
	static ArrayList callbacks = new ArrayList();
	
	private OnProcessListener processListener;
	/**
	 * Both flags must be true before reportPlayerInfo sends anything. The static clear methods
	 * reset them.
	 */
	boolean playerInfoSet = false;
	boolean serverInfoSet = false;
	/**
	 * Built from whatever AppUtil.getAppContext() holds when the singleton is first created.
	 * Messages 113, 114 and 115 are sent through it by login and LoginResponseCallback.
	 */
	AccountPresenter handler = new AccountPresenter(AppUtil.getAppContext(), new PelvoBexMessageHandler(this));

	private static PelvoBex instance;

	public static final String FORMAT_TIME_STAMP = "yyyyMMddHHmmssSSS";

	/**
	 * Creates the instance on first call and returns the same one after that. There is no
	 * synchronization.
	 */
	public static PelvoBex getInstance() {
		if (instance == null)
			instance = new PelvoBex();
		return instance;
	}

	/**
	 * Sends code 39 on the init action, where init registered the caller's listener.
	 */
	static void sendInitDone(Context context){
		String packageName = LoginManager.getInstance().getPackageName().concat("_APPAAME_ACTION_INIT");
		AppUtil.sendCodeBroadcast(packageName, 39, context);
	}
	
	/**
	 * Opens the login screen when saved users exist and the register screen otherwise. Both carry
	 * APPAAME_BACKSENDMESSAGE "1" and the caller's action.
	 */
	static void openLoginOrRegister(Context context,String packageName){
		if (LoginManager.getInstance().hasSavedUsers()){
			HashMap extras = new HashMap();
			extras.put("APPAAME_BACKSENDMESSAGE", "1");
			PelvoBexNavigator.startActivityWithExtras(context, PelvoBexLoginActivity.class, packageName, extras);
		}else{
			HashMap extras = new HashMap();
			extras.put("APPAAME_BACKSENDMESSAGE", "1");
			PelvoBexNavigator.startActivityWithExtras(context, PelvoBexRegisterActivity.class, packageName, extras);
		}
	}
	
	/**
	 * Used by login when there is no network, by LoginResponseCallback on HTTP failure, and by the
	 * message handler on a failed response.
	 */
	static void notifyLoginFailed(Context context, String packageName){
		AppUtil.sendCodeBroadcast(packageName, 3, context);
		PelvoBexNavigator.sendCloseMenuBroadcast(context, packageName);
	}
	
	static void sendErrorMessage(Context context,String errorMessage) {
		Bundle bundle = new Bundle();
		// Uses the same key as ERROR_MESSAGE, on the init action, so the init listener receives
		// the text.
		bundle.putString("key_error_message", errorMessage);
		String packageName = LoginManager.getInstance().getPackageName().concat("_APPAAME_ACTION_INIT");
		AppUtil.sendBundleBroadcast(packageName, context, bundle);
	}

	static void notifyMenuUpdateComplete() {
		// Ends the updating state that init turns on before it starts the update request.
		LoginManager.getInstance().setMenuUpdating(false);
		Logger.debug(TAG, "正在更新菜单...设置为false");
		Intent intent = new Intent(getPackageName().concat("_APPAAME_ACTION_UPDATEMENUCOMPLETE_MENU"));
		AppUtil.getAppContext().sendBroadcast(intent);
	}

	static void clearPlayerInfoFlag(PelvoBex pelvoBex) {
		pelvoBex.playerInfoSet = false;
	}

	static void clearServerInfoFlag(PelvoBex pelvoBex) {
		pelvoBex.serverInfoSet = false;
	}

	/**
	 * 根据更新类型显示更新提示
	 */
	static void showUpdateDialog(PelvoBex pelvoBex, Context context, String updateType,
			String title, String content, String downloadUrl) {
		// Type "0" shows a single confirm dialog, "1" shows confirm (download) and cancel (retry)
		// buttons, and "2" shows an alert with a download action. Any other value, including null,
		// skips the dialog and sends init-done code 39.
		if ("0".equals(updateType)){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(content);
							
			builder.setPositiveButton(
					context.getString(AppUtil.getStringIdByName("pelvobex_btn_confirm")), 
					new DismissDialogListener(pelvoBex,context));				
			
			builder.show();
		}else if("1".equals(updateType)){
			AppUtil.showTwoButtonDialog(context, title, content,
					AppUtil.getStringIdByName("pelvobex_btn_confirm"), 
					new DismissDialogActionListener(pelvoBex,downloadUrl,context), 
					AppUtil.getStringIdByName("pelvobex_btn_cancel"),
					new DismissDialogRetryListener(pelvoBex,context));
		}else if("2".equals(updateType)){
			AppUtil.showAlertDialog(context, title, content, 
					new DialogActionListener(pelvoBex,downloadUrl,context));
		}else {
			sendInitDone(context);
		}
	}

	static void saveMenuInfo(PelvoBex pelvoBex, ArrayList menuItems, String lastUpdate) {
		// Sorting changes the caller's list in place, so the stored string follows ItemComparator
		// order.
		Collections.sort(menuItems, new ItemComparator(pelvoBex));
		PreferenceStore.getInstance().put("PELVOBEX_KEY_MENUINFO", StringCodec.encode(menuItems.toString()));
		// The update time defaults to 1 when lastUpdate is empty or does not parse. For example,
		// "abc" stores 1 and "1700" stores 1700.
		long lastUpdateTime = 1L;
		if (StringUtils.isNotEmpty(lastUpdate)) {
			try {
				lastUpdateTime = Long.parseLong(lastUpdate);
			} catch (Exception e) {
				// 解析失败时保留默认值
			}
		}
		PreferenceStore.getInstance().put("PELVOBEX_KEY_LASTUPDATE_MENU", lastUpdateTime);
	}

	/**
	 * When the SD card is available it opens the URL and broadcasts the caller's resultCode on the
	 * init action. Otherwise it shows a toast and broadcasts code 10 instead.
	 */
	static void downloadUpdate(String downloadUrl, Context context, int resultCode) {
		if (StorageUtil.isSdcardAvailable()) {
			SdkUtils.openUrl(downloadUrl, context);
			AppUtil.sendCodeBroadcast(LoginManager.getInstance().getPackageName().concat("_APPAAME_ACTION_INIT"), resultCode, context);
		} else {
			AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_downnewapk_down_fail_sdcard"), new Object[0]);
			AppUtil.sendCodeBroadcast(LoginManager.getInstance().getPackageName().concat("_APPAAME_ACTION_INIT"), 10, context);
		}
	}

	public static String getPackageName() {
		return LoginManager.getInstance().getPackageName();
	}

	public static int getScreen_orientation() {
		int orientation = LoginManager.getInstance().getScreenOrientation();
		// Only 0, 1, 6 and 7 pass through. Any other stored value, such as 3, falls back to
		// landscape (0).
		if (orientation == SCREEN_ORIENTATION_PORTRAIT ||
				orientation == SCREEN_ORIENTATION_LANDSCAPE ||
				orientation == SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
				orientation == SCREEN_ORIENTATION_SENSOR_PORTRAIT){
			return orientation;
		}
		return SCREEN_ORIENTATION_LANDSCAPE;
	}

	public void login(final Context context, OnProcessListener listener) {
		String intentPackageName = getPackageName().concat("_APPAAME_ACTION_LOGIN");
		// The receiver is registered first, so every broadcast sent later in this call, or by the
		// async login result, reaches the listener.
		registerActionReceiver(intentPackageName, listener);
		PelvoBexNavigator.sendMenuPauseBroadcast(context);

		// When already logged in, it reports success right away with the same typed broadcast (35,
		// 17) that the message handler sends after a verified login.
		if (getInstance().isLogined()) {
			AppUtil.sendTypedBroadcast(intentPackageName, 35, 17, context);
			PelvoBexNavigator.sendCloseMenuBroadcast(context, intentPackageName);
		} else {
			User user = LoginManager.getInstance().getLastLoginUser();
			
			if (StringUtils.isNotNull(user)) { // 上次已登录
				
					// An autoAssign of "1" opens the login screen prefilled with the saved account
					// code and password, and does not log in in the background.
					if ("1".equals(user.autoAssign)) {
						HashMap extras = new HashMap();
						extras.put("APPAAME_BACKSENDMESSAGE", "1");
						extras.put("APPAAME_INIT_ACCOUNT", user.userCode);
						extras.put("APPAAME_INIT_PASSWORD", user.password);
						PelvoBexNavigator.startActivityWithExtras(context,
								PelvoBexLoginActivity.class, intentPackageName,
								extras);
					} else {
						// Background login. Code 114 is sent first, and LoginResponseCallback
						// sends 115 on either outcome.
						if (NetworkUtil.isNetworkAvailable(AppUtil.getAppContext())) {
							DialogHelper.sendMessage(handler, 114, context);
							ArrayList params = new ArrayList();
							params.add(new BasicNameValuePair("v", "4"));
							params.add(new BasicNameValuePair("account", CodecUtil.encryptAndEncode(user.userId)));
							// The password parameter is the lower-cased hash of userId, encrypted
							// and encoded the same way as the account.
							String enc_pass = HashUtil.hash(user.userId).toLowerCase();
							params.add(new BasicNameValuePair("password", CodecUtil.encryptAndEncode(enc_pass)));
							// The callback carries the login action, so both success and failure
							// are broadcast to the listener registered above.
							new PostRequest(ApiConfig.LOGIN_URL,
									params, RequestParams.buildQueryString(),
									new LoginResponseCallback(this, context, intentPackageName));
						} else {

							AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"), 
							 		new Object[0]);
							notifyLoginFailed(context, intentPackageName);

						}
					}
			} else { // 上次没登录
				// With no last user, the user picks login or register by hand, depending on
				// whether saved users exist.
				openLoginOrRegister(context,intentPackageName);
			}
		}
	}

	public void logout(Context context, OnProcessListener listener) {
		String intentPackageName = getPackageName().concat("_APPAAME_ACTION_LOGOUT");
		// The listener is registered before the hint opens, so its result broadcast on the logout
		// action reaches it.
		registerActionReceiver(intentPackageName, listener);
		PelvoBexNavigator.showLoginHint(context, intentPackageName,getPackageName());
	}

	public void enterVoucherCenter(Context context, OnProcessListener listener) {
		String actionVoucherCenter = getPackageName().concat("_APPAAME_ACTION_VOUCHERCENTER");
		registerActionReceiver(actionVoucherCenter, listener);
		PelvoBexNavigator.startVoucherActivity(context, actionVoucherCenter, "");
	}


	public void enterPaymentCenter(Context context, String goodsId,
			OnProcessListener listener) {
		// Shares its action with enterVoucherCenter, so calling either replaces the listener
		// registered by the other.
		String actionVoucherCenter = getPackageName().concat("_APPAAME_ACTION_VOUCHERCENTER");
		registerActionReceiver(actionVoucherCenter, listener);
		PelvoBexNavigator.startVoucherActivity(context, actionVoucherCenter, goodsId);
	}

	/**
	 * 退出时调用本方法
	 */
	public void finish(Context context) {
		
		
		
		// The duck position is saved only while the menu service runs, before stopMenuService
		// stops it.
		if (PelvoBexMenuService.isStarted()) {
			PreferenceStore.getInstance("pelvobex_pfrfile_user_config").put(
					"PELVOBEX_KEY_LASTDUCHPOSITION",
					com.pelvobex.android.sdk.widget.StartMenuView.getDuckPosition());
		}
		PelvoBexNavigator.stopMenuService(context);
		LoginManager.getInstance().setLogoShown(false);
		LoginManager.getInstance().clearCurrentUser();
		// Unregisters every action receiver, including the ones init and login registered. Later
		// broadcasts reach no listener until they are registered again.
		clearCallbacks();
	}

	public PelvoBexUserInfo getUserInfo() {
		// Returns null when not logged in, so callers must check for it.
		if (isLogined()) {
			return LoginManager.getInstance().getUserInfo();
		} else {
			return null;
		}
	}

	public String getVersion() {
		return "1.7.1.0";
	}

	public void hiddenLogoButton(Context context) {
		LoginManager.getInstance().setLogoShown(false);
		PelvoBexNavigator.sendMenuPauseBroadcast(context);
	}

	public void hideSwitchAccount() {
		LoginManager.getInstance().hideSwitchAccount();
	}

	/**
	 * 初始化 SDK，初始化结果通过 listener 回调
	 */
	public void init(PelvoBexInfo pelvoBexInfo, OnProcessListener listener) {
		
		// Must come first, because the receivers, the network check and the Umeng key lookup below
		// all go through AppUtil.getAppContext().
		AppUtil.setAppContext(pelvoBexInfo.getCtx().getApplicationContext());
		LoginManager.getInstance().setNeedsVerify(false);
		
		String packageName = pelvoBexInfo.getCtx().getApplicationContext().getPackageName();
		
		Log.i(TAG, "当前包名: " + packageName);
		
		LoginManager.getInstance().setPackageName(packageName);
		LoginManager.getInstance().setAppId(pelvoBexInfo.getAppId());
		LoginManager.getInstance().setAppKey(pelvoBexInfo.getAppKey());
		String umeng_key = SdkUtils.getUmengKey(AppUtil.getAppContext(), getPackageName());
		LoginManager.getInstance().setUmengKey(umeng_key);
		// Drops the listeners and receivers of any earlier init or login before new ones are
		// registered.
		clearCallbacks();
		processListener = new ProcessDispatcher(this);
		
		String postfixActionString = getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX");
		// ProcessDispatcher listens on the message-postfix action for as long as the receivers are
		// not cleared.
		registerActionReceiver(postfixActionString, processListener);
		
		PelvoBexNavigator.startMenuService(pelvoBexInfo.getCtx(), packageName);
		
		updateLaunchInfo();
		
		Context context = pelvoBexInfo.getCtx();
		
		// Registered before the update request, so UpdateCallback's results and the no-network
		// error, both sent on the init action, reach the caller.
		registerActionReceiver(getPackageName().concat("_APPAAME_ACTION_INIT"), listener);
		
		if (NetworkUtil.isNetworkAvailable(AppUtil.getAppContext())){
			// notifyMenuUpdateComplete sets this back to false.
			LoginManager.getInstance().setMenuUpdating(true);
			Logger.debug(TAG, "正在更新菜单...设置为true");
			new GetRequest("http://update.example/version.php",
					RequestParams.buildUpdateMenuParams(),
					RequestParams.buildQueryString(),
					new UpdateCallback(this, context));
		}else{
			// With no network, the listener gets an error message instead of the update dialog or
			// init-done code.
			sendErrorMessage(context, AppUtil.getString(AppUtil
					.getStringIdByName("pelvobex_hint_has_not_network")));
		}
	}

	/**
	 * 判断当前有没有登陆
	 */
	public boolean isLogined() {
		
		LoginManager loginmanager = LoginManager.getInstance();
		
		return loginmanager.isLoggedIn();
	}

	public void notifyMenuScreenOrientationChange(Context context) {
		PelvoBexNavigator.sendOrientationChangeBroadcast(context);
	}

	/**
	 * 移除消息回调
	 */
	public void removeMessageCallBack(OnProcessListener listener) {
		// A null list is recreated. A null listener, or one not in the list, leaves the list
		// unchanged.
		if (callbacks == null)
			callbacks = new ArrayList();
		if (StringUtils.isNotNull(listener) && callbacks.contains(listener))
			callbacks.remove(listener);
	}

	public void setDebugMode(boolean mode) {
		LoginManager.getInstance().setDebugMode(mode);
	}

	public void setLogoButtonInitDuckPosition(int duckPosition) {
		LoginManager.getInstance().setInitDuckPosition(duckPosition);
	}

	/**
	 * 添加消息回调，已添加的 listener 不会重复添加
	 */
	public void setMessageCallBack(OnProcessListener listener) {
		if (callbacks == null)
			callbacks = new ArrayList();
		// Null listeners and duplicates are ignored, so a listener is stored at most once.
		if (StringUtils.isNotNull(listener) && !callbacks.contains(listener))
			callbacks.add(listener);
	}

	public void setPayExpandData(String expandData) {
		LoginManager.getInstance().setPayExpandData(expandData);
	}

	public void setPlayerInfo(String userId, String nickname) {
		LoginManager.getInstance().setAppUserId(userId);
		LoginManager.getInstance().setAppNickname(nickname);
		// setPlayerInfo and setServerInfo can come in either order. The report goes out when the
		// second arrives, and again on every later call.
		playerInfoSet = true;
		reportPlayerInfo();
	}

	public void setScreenOrientation(int screen_mode) {
		LoginManager.getInstance().setScreenOrientation(screen_mode);
	}

	public void setServerInfo(String serverCode, String serverName) {
		LoginManager.getInstance().setAppServerCode(serverCode);
		LoginManager.getInstance().setAppServerName(serverName);
		serverInfoSet = true;
		reportPlayerInfo();
	}

	public void setShowLog(boolean mode) {
		LoginManager.getInstance().setShowLog(mode);
	}

	public void showLogoButton(Context context) {
		LoginManager.getInstance().setLogoShown(true);
		PelvoBexNavigator.sendStartMenuBroadcast(context);
	}

	public void showMenu(Context context) {
		PelvoBexNavigator.startGridMenu(context, "flag_manual_menu");
	}

	public void showWindowAds(String ads_id, Context context) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			// The activity gets the normalized orientation from getScreen_orientation, not the raw
			// stored value.
			int orientation = getScreen_orientation();

			Intent intent = new Intent(context, PelvoBexWindowAdsActivity.class);
			intent.putExtra("APPAAME_SCREEN_ORIENTATION", orientation);
			intent.putExtra(KEY_ADSID, ads_id);
			context.startActivity(intent);
		} else {
			AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"), new Object[0]);
		}
	}

	private void reportPlayerInfo() {
		// Null player or server fields are sent as empty strings.
		if ((serverInfoSet) && (playerInfoSet))
			new GetRequest(
					ApiConfig.PLAYER_INFO_URL,
					RequestParams.buildUserParams(LoginManager.getInstance().getAppUserId() == null ? "" : LoginManager.getInstance().getAppUserId(), 
							LoginManager.getInstance().getAppNickname() == null ? "" : LoginManager.getInstance().getAppNickname(), 
							LoginManager.getInstance().getAppServerCode() == null ? "" : LoginManager.getInstance().getAppServerCode(), 
							LoginManager.getInstance().getAppServerName() == null ? "" : LoginManager.getInstance().getAppServerName()), 
					RequestParams.buildQueryString(), 
					new UserInfoCallback(this));
	}

	private static void registerActionReceiver(String action,
			OnProcessListener listener) {
		// The old receiver for the same action is unregistered first, so one action never has two
		// live receivers.
		if (receivers.containsKey(action))
			AppUtil.getAppContext().unregisterReceiver((PelvoBexProcessReceiver) receivers.get(action));
		PelvoBexProcessReceiver localAccountProcessReceiver = new PelvoBexProcessReceiver(
				action, listener);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		AppUtil.getAppContext().registerReceiver(
				localAccountProcessReceiver, intentFilter);
		// Stored under its action, so registering again and clearCallbacks can unregister it
		// later.
		receivers.put(action, localAccountProcessReceiver);
	}

	private static void clearCallbacks() {
		if (StringUtils.isNotEmpty(callbacks)) {
			callbacks.clear();
		} 
		if (StringUtils.isNotEmpty(receivers)) {
			Iterator iterator = receivers.entrySet().iterator();
			
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				PelvoBexProcessReceiver procReceiver = (PelvoBexProcessReceiver) entry.getValue();
				// Every stored receiver is unregistered before the map is cleared. If the map were
				// cleared alone, the receivers would stay registered with the app context.
				if (procReceiver != null)
					AppUtil.getAppContext().unregisterReceiver(procReceiver);
			}
			
			receivers.clear();
		}
	}

	private static void updateLaunchInfo() {
		if (NetworkUtil.isNetworkAvailable(AppUtil.getAppContext())) {
			// With network, any launch record saved while offline is encrypted and reported, then
			// blanked so it is not sent twice.
			String localObject = PreferenceStore.getInstance("pelvobex_pfrfile_project_config").getString("PELVOBEX_KEY_LANUCH_INFO");
			if (StringUtils.isNotEmpty(localObject)) {
				SdkUtils.reportDeviceUpdate(Encryptor.encrypt(localObject));
				PreferenceStore.getInstance("pelvobex_pfrfile_project_config").put("PELVOBEX_KEY_LANUCH_INFO", "");
			}
			// This report, with an empty payload, is sent on every online launch, whether or not a
			// stored record existed.
			SdkUtils.reportDeviceUpdate("");
		} else {
			String launchinfo = PreferenceStore.getInstance("pelvobex_pfrfile_project_config").getString("PELVOBEX_KEY_LANUCH_INFO");
			// Offline launches are counted in the form "day,count|day,count". An empty store
			// splits into one empty record, which the length check drops.
			String records[] = launchinfo.split("\\|");
			HashMap launch = new HashMap();
			
			if (StringUtils.isNotNull(records) && (records.length > 0)) {
				for (int i = 0; i < records.length; i++) {
					String record[] = records[i].split(",");
					// Records that do not split into exactly two fields are skipped. A count that
					// is not numeric throws NumberFormatException.
					if (StringUtils.isNotNull(record) && (record.length == 2))
						launch.put(record[0], Integer.parseInt(record[1]));
				}
			}
			
			String time = StringUtils.formatCurrentTime("yyyy-MM-dd");
			// Today's entry goes up by one. For example, a stored "D,2" with today "D" becomes
			// "D,3", and a new day starts at 1.
			if (launch.containsKey(time)) {
				launch.put(time, Integer.valueOf(1 + ((Integer) launch.get(time)).intValue()));
			} else {
				launch.put(time, Integer.valueOf(1));
			}
				
				StringBuffer buffer = new StringBuffer();
				
				// Entries come out in HashMap order, not in day order, and each ends with "|".
				if (StringUtils.isNotEmpty(launch)) {
					for (Iterator localIterator = launch.entrySet().iterator(); localIterator.hasNext();) {
						Map.Entry entry = (Map.Entry) localIterator.next();
						buffer.append((String) entry.getKey()).append(",").append(entry.getValue());
						buffer.append("|");
					}
				}			

			String str = buffer.toString();
			// Removes the last "|" so the stored string splits back into the same records.
			if (str.endsWith("|"))
				str = str.substring(0, str.lastIndexOf("|"));
			PreferenceStore.getInstance("pelvobex_pfrfile_project_config").put(
					"PELVOBEX_KEY_LANUCH_INFO", str);
		}
	}
}
