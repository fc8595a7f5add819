/*
 * Shows the signed-in account's nickname, login identity and any auto-assigned password, and lets
 * the user rename the account or open the password, email, login and payment screens. onCreate
 * reads the back-message extra before calling initViews, because the base initViews calls
 * getBackMode, which depends on that value. initViews then fills the views through
 * refreshAccountInfo and builds the two menu lists. Submitting a nickname validates it locally,
 * sends message 102 to the presenter, and issues a GET request with encrypted fields. Child
 * screens are started for results with request codes 1, 6 and 5, and only code 1 with result 1
 * triggers a refresh.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DesEncryptor;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.KeyboardUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;
import com.pelvobex.android.sdk.widget.PelvoBexListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 帐号中心
 *
 */
public class PelvoBexAcountCenterActivity extends PelvoBexBaseActivity {

	public static final String TAG = PelvoBexAcountCenterActivity.class.getSimpleName();

	EditText nicknameView;
	TextView emailView;
	TextView passwordView;
	LinearLayout passwordLayout;
	Button nicknameUpdateButton;
	PelvoBexListView menuListView;
	PelvoBexListView switchMenuListView;

	/**
	 * Stays "0" unless the APPAAME_BACKSENDMESSAGE extra is present; when flag is not a menu flag,
	 * "1" makes getBackMode choose BACKMODE_MANUALACTIVITY.
	 */
	private String backMessage = "0";

	/**
	 * Built during field initialisation, before onCreate runs; submitNickname sends it message 102
	 * before each nickname request.
	 */
	AccountPresenter presenter = new AccountPresenter(this, new AccountCenterResultListener(this));

	// 打开修改密码页面
	static void startChangePassword(PelvoBexAcountCenterActivity activity) {
		// Orientation and flag are passed under the same keys the base onCreate reads, so the
		// child screen keeps this screen's orientation and menu context; request code 1 is the one
		// onActivityResult refreshes on.
		Intent intent = new Intent(activity, PelvoBexChangePasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", activity.screenOrientation);
		bundle.putString("APPAAME_flag", activity.flag);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 1);
	}

	// 打开修改邮箱页面
	static void startChangeEmail(PelvoBexAcountCenterActivity activity) {
		Intent intent = new Intent(activity, PelvoBexChangeEmailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", activity.screenOrientation);
		bundle.putString("APPAAME_flag", activity.flag);
		intent.putExtras(bundle);
		// Request code 6 has no handling in this class's onActivityResult, so an email change does
		// not refresh the displayed info here.
		activity.startActivityForResult(intent, 6);
	}

	// 打开登录页面(切换帐号)
	static void startLogin(PelvoBexAcountCenterActivity activity) {
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", activity.screenOrientation);
		bundle.putString("APPAAME_flag", activity.flag);
		// The login screen receives the same key that this class's onCreate reads into
		// backMessage, plus this class's TAG as the source screen.
		bundle.putString("APPAAME_BACKSENDMESSAGE", "1");
		bundle.putString("APPAAME_from_activity", TAG);
		Intent intent = new Intent(activity, PelvoBexLoginActivity.class);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 5);
	}

	/**
	 * Reads everything from LoginManager. With no current user the identity text becomes empty and
	 * passwordLayout keeps its previous visibility. Login type "1" or "2" shows a fixed string,
	 * "4" shows the user code, and any other type shows an empty string.
	 */
	private void refreshAccountInfo() {

		nicknameView.setText(LoginManager.getInstance().getNickname());
		User user = LoginManager.getInstance().getCurrentUser();
		String emailText = "";

		if (StringUtils.isNotNull(user)) {
			// 显示邮箱
			String loginType = LoginManager.getInstance().getUserLoginType();
			if ("1".equals(loginType)) {
				emailText = getString(AppUtil.getStringIdByName("pelvobex_text_login_mode_weibo_sina"));
			} else if ("2".equals(loginType)) {
				emailText = getString(AppUtil.getStringIdByName("pelvobex_text_login_mode_qq"));
			} else if ("4".equals(loginType)) {
				emailText = LoginManager.getInstance().getUserCode();
			}

			// 显示或隐藏自动分配的密码提示
			if ("0".equals(user.passwordUpdateFlag)) {
				if (StringUtils.isNotEmpty(user.password)) {
					passwordLayout.setVisibility(View.VISIBLE);
					String text = String.format(getString(AppUtil.getStringIdByName("pelvobex_menu_text_tip_password_autoassign")), user.password);
					passwordView.setText(Html.fromHtml(text));
				} else {
					passwordLayout.setVisibility(View.GONE);
				}
			} else {
				passwordLayout.setVisibility(View.GONE);
			}

		}
		emailView.setText(emailText);
		// Moves focus off the editable nickname field onto the read-only email view.
		emailView.requestFocus();
	}

	/**
	 * 验证昵称输入
	 */
	final void submitNickname() {
		// Checks run in order: network, empty after trim, length from 2 to 20 inclusive, then
		// unchanged. The first failure shows a toast and sends nothing. For example, "a" fails the
		// length check, while " Tom " is trimmed to "Tom".
		KeyboardUtil.hideKeyboard(this);
		emailView.requestFocus();
		
		// 验证是否有网络连接
		if (NetworkUtil.isNetworkAvailable(this)) {
			// 验证是否有输入昵称
			String nickname = nicknameView.getText().toString().trim();
			if (StringUtils.isEmpty(nickname)) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_nickname_empty"));
				
				// 验证昵称字数
			} else if (nickname.length() < 2 || nickname.length() > 20) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_nickname_length"));
				
				// 验证昵称是否修改
			} else if (LoginManager.getInstance().getNickname().equals(nickname)) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_nickname_nochange"));
				
				// 不满足上述判断提交网络请求
			} else {
				DialogHelper.sendMessage(presenter, 102);
			
				// Version "4" is sent in clear, while the user id and the new nickname are both
				// passed through DesEncryptor.encryptToString.
				ArrayList pairs = new ArrayList();
				pairs.add(new BasicNameValuePair("v", "4"));
				pairs.add(new BasicNameValuePair("account", DesEncryptor.encryptToString(LoginManager.getInstance().getUserId())));
				pairs.add(new BasicNameValuePair("nickname", DesEncryptor.encryptToString(nickname)));
				// The request object is not kept, and the callback is built with the submitted
				// nickname.
				new GetRequest(ApiConfig.URL_UPDATE_NICKNAME, pairs, RequestParams.buildQueryString(), new AccountCenterUpdateCallback(this, nickname));
			}
		} else {
			AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"));
		}
	}

	@Override
	protected final void initViews() {

		super.initViews();
		setTitleText(AppUtil.getStringIdByName("pelvobex_title_accountenter"));

		nicknameView = (EditText) findViewById(AppUtil.getViewIdByName("mNicknameView_pelvobex_act_accountcenter_menu"));
		emailView = (TextView) findViewById(AppUtil.getViewIdByName("mEmailView_pelvobex_act_accountcenter_menu"));
		passwordView = (TextView) findViewById(AppUtil.getViewIdByName("mPasswordView_pelvobex_act_accountcenter_menu"));
		passwordLayout = (LinearLayout) findViewById(AppUtil.getViewIdByName("layout_PasswordView_pelvobex_act_accountcenter_menu"));
		nicknameUpdateButton = (Button) findViewById(AppUtil.getViewIdByName("mNicknameUpdateView_pelvobex_act_accountcenter_menu"));
		menuListView = (PelvoBexListView) findViewById(AppUtil.getViewIdByName("mMenuView_pelvobex_act_accountcenter_menu"));
		switchMenuListView = (PelvoBexListView) findViewById(AppUtil.getViewIdByName("mSwitchMenuView_pelvobex_act_accountcenter_menu"));

		// 设置帐号中心信息
		refreshAccountInfo();

		// Password and email entries are added only for login type "4", and the email entry's
		// wording depends on whether emailUpdateFlag is "0". The payment record entry is always
		// added, so menuTexts is never empty. The switch list stays empty, and is never
		// initialised, when switching accounts is hidden.
		ArrayList<String> menuTexts = new ArrayList();
		ArrayList<String> switchMenuTexts = new ArrayList();
		String loginType = LoginManager.getInstance().getUserLoginType();
		if ("4".equals(loginType)) {
			// 4表示是appfame自己账号
			menuTexts.add(getString(AppUtil.getStringIdByName("pelvobex_menu_text_change_password")));

			if ("0".equals(LoginManager.getInstance().getCurrentUser().emailUpdateFlag)) {
				menuTexts.add(getString(AppUtil.getStringIdByName("pelvobex_menu_text_change_email")));
			} else {
				menuTexts.add(getString(AppUtil.getStringIdByName("pelvobex_menu_text_change_email2")));
			}
		}
		// 支付记录
		menuTexts.add(getString(AppUtil.getStringIdByName("pelvobex_text_payrecord")));
		if (!LoginManager.getInstance().isSwitchAccountHidden()) {
			switchMenuTexts.add(getString(AppUtil.getStringIdByName("pelvobex_menu_text_changeaccount")));
		}

		if (StringUtils.isNotEmpty(menuTexts)) {
			menuListView.init(menuTexts, new AccountCenterMenuCallback(this));
		}
		if (StringUtils.isNotEmpty(switchMenuTexts)) {
			switchMenuListView.init(switchMenuTexts, new SwitchMenuClickListener(this));
		}

		// Only the nickname update button is registered here, because the base initViews already
		// wires up the title bar buttons.
		AppUtil.setClickListeners(this, this, new int[] { AppUtil.getViewIdByName("mNicknameUpdateView_pelvobex_act_accountcenter_menu") });
		
		nicknameView.setOnEditorActionListener(new AccountCenterEditorListener(this));
	}

	@Override
	final int getBackMode() {
		// Extends the base rule with a third case. Menu flags give BACKMODE_APPENTERACTIVITY;
		// otherwise a backMessage of "1" gives BACKMODE_MANUALACTIVITY, and anything else gives
		// BACKMODE_ACCOUNTCENTERACTIVITY.
		if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
			return BACKMODE_APPENTERACTIVITY;
		} else {
			if ("1".equals(this.backMessage)) {
				return BACKMODE_MANUALACTIVITY;
			} else {
				return BACKMODE_ACCOUNTCENTERACTIVITY;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only for request 1 (change password) with result code 1; results from requests
		// 5 and 6 are left to super.
		if (requestCode == 1 && resultCode == 1) {
			// 重新读取 密码 / 邮箱
			refreshAccountInfo();
		}
	}

	@Override
	public void onClick(View v) {
		// super runs first so that title bar clicks still reach the base handling.
		super.onClick(v);

		// submit
		if (AppUtil.getViewIdByName("mNicknameUpdateView_pelvobex_act_accountcenter_menu") == v.getId()) {
			submitNickname();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initViews, because every findViewById there depends on it.
		setContentView(AppUtil.getLayoutIdByName("pelvobex_act_accountcenter_menu"));

		Intent intent = getIntent();
		if (StringUtils.isNotNull(intent)) {
			if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
				this.backMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
			}
			Bundle bundle = intent.getExtras();
			if (StringUtils.isNotNull(bundle)) {
				if (bundle.containsKey("APPAAME_BACKSENDMESSAGE")) {
					this.backMessage = bundle.getString("APPAAME_BACKSENDMESSAGE");
				}
			}
		}

		// Runs after backMessage is set, because the base initViews calls getBackMode, which reads
		// it.
		initViews();
	}
}
