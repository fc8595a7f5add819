/*
 * Drives the SDK's login screen. onCreate reads the launch extras (caller, back-message mode,
 * prefilled account and password) before initViews, which binds the views and loads the saved
 * users from LoginManager into the history list. Email login runs submitLogin, which validates
 * input and then calls loginWithAccount to post encrypted credentials. The history list, via the
 * static helpers, either fills the form, opens the bind page, asks to switch account or asks to
 * delete an entry. Weibo and QQ sign-in go through PelvoBexBindBlogActivity, whose result is
 * handled in onActivityResult.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvobex.android.sdk.model.UserInfo;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.PostRequest;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.CodecUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.HashUtil;
import com.pelvobex.android.sdk.util.KeyboardUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.SdkUtils;
import com.pelvobex.android.sdk.util.StringUtils;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.widget.PelvoBexUserListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class PelvoBexLoginActivity extends PelvoBexBaseActivity implements View.OnClickListener {
  public static final String TAG = PelvoBexLoginActivity.class.getSimpleName();
  
  PelvoBexUserListView userListView;
  EditText accountView;
  EditText passwordView;
  TextView otherLabelView;
  Button forgetPasswordView;
  View weiboLoginView;
  View qqLoginView;
  TextView protocolView;
  View slideView;
  
  /**
   * Raw list of User objects from LoginManager.getSortedUsers(); removeUser edits it in place and
   * hands it back to the list view.
   */
  ArrayList userList;
  
  String fromActivity = "";
  
  /**
   * Only the value "1" changes back behaviour, and getBackMode checks it only after fromActivity
   * and flag.
   */
  private String backSendMessage = "0";
  
  private String initAccount = "";
  private String initPassword = "";
  
  /**
   * Built at field initialisation with this activity, so the progress message and the login
   * callbacks are tied to this instance.
   */
  AccountPresenter callbackHelper = new AccountPresenter(this, new LoginMessageHandler(this));
  
  /* 登录方式 */
  private void styleLoginButton(View view, int resBackground, int resText) {
      // The button lives inside the given container under one shared id, so the Weibo and QQ
      // containers are styled by the same lookup.
      Button loginButton = (Button) view
              .findViewById(AppUtil.getViewIdByName("mBtnView_pelvobex_view_btn_weibo"));
      loginButton.setBackgroundResource(resBackground);
      loginButton.setText(getString(resText));
  }
  
  /**
   * 选中历史登陆用户
   */
  static void selectHistoryUser(PelvoBexLoginActivity activity, User user) {
      // A history entry counts as the active session only if both userId and loginKey match the
      // current ones; matching only the id still leads to a switch.
      String currentUserId = LoginManager.getInstance().getUserId();
      String currentLoginKey = LoginManager.getInstance().getLoginKey();
      if (user.userId.equals(currentUserId) && user.loginKey.equals(currentLoginKey)) {
          AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_logined"));
      } else if ("1".equals(user.autoAssign)) {
          // 填入账号并明文显示密码
          activity.accountView.setText(user.userCode);
          activity.passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
          activity.passwordView.setText(user.password);
          // The form sits at the top of the scroll view, so scrolling to 0,0 brings the filled
          // fields into view after a tap further down the list.
          ScrollView scrollView = (ScrollView) activity.findViewById(AppUtil
                  .getViewIdByName("mScrollerView_pelvobex_act_login_menu"));
          if (StringUtils.isNotNull(scrollView)) {
              scrollView.scrollTo(0, 0);
          }
      } else {
          // 确认切换账号
          AppUtil.showTwoButtonDialog(activity, "",
                  AppUtil.getString(AppUtil.getStringIdByName("pelvobex_hint_comfirm_exchangeaccount")),
                  AppUtil.getStringIdByName("pelvobex_btn_confirm"),
                  new ExchangeAccountConfirmListener(activity, user),
                  AppUtil.getStringIdByName("pelvobex_btn_cancel"),
                  new NoOpDialogClickListener(activity));
      }
  }
  
  /**
   * 按账号类型登陆历史用户
   */
  static void loginWithHistoryUser(PelvoBexLoginActivity activity, String userId) {
      User user;
      // Labeled block: break found leaves user at the matching entry and skips the null
      // assignment; reaching the end without a match (or with an empty list or id) sets user to
      // null.
      found: {
          if (StringUtils.isNotEmpty(activity.userList) && StringUtils.isNotEmpty(userId)) {
              for (int i = 0; i < activity.userList.size(); i++) {
                  user = (User) activity.userList.get(i);
                  if (user.userId.equals(userId)) {
                      break found;
                  }
              }
          }
          user = null;
      }
      if (!StringUtils.isNotNull(user)) {
          return;
      }
      // Type "4" fills the form for a manual retry, while types "1" and "2" reopen the bind page
      // with the same number; any other type does nothing.
      if ("4".equals(user.loginType)) {
          // 邮箱账号: 填入账号, 重新输入密码
          activity.accountView.setText(user.userCode);
          // The password is masked again and cleared, so a password shown in plain text by an
          // earlier selectHistoryUser does not stay visible.
          activity.passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
          activity.passwordView.setText("");
          activity.passwordView.requestFocus();
          ScrollView scrollView = (ScrollView) activity.findViewById(AppUtil
                  .getViewIdByName("mScrollerView_pelvobex_act_login_menu"));
          if (StringUtils.isNotNull(scrollView)) {
              scrollView.scrollTo(0, 0);
          }
      } else if ("1".equals(user.loginType)) {
          activity.startBindBlogActivity(1);
      } else if ("2".equals(user.loginType)) {
          activity.startBindBlogActivity(2);
      }
  }
  
  private void loginWithAccount(String account, String password, String loginType) {
      // Message 102 goes to callbackHelper before the request is built, so the handler sees it
      // before any response can come back.
      DialogHelper.sendMessage(callbackHelper, 102);
      String url = ApiConfig.LOGIN_URL;
      ArrayList params = new ArrayList();
      params.add(new BasicNameValuePair("v", "4"));// 版本号
      // Account and password are both passed through CodecUtil.encryptAndEncode; the password is
      // first hashed and lowercased, so the plain password is never a parameter.
      params.add(new BasicNameValuePair("account", CodecUtil.encryptAndEncode(account)));
      params.add(new BasicNameValuePair("password",
              CodecUtil.encryptAndEncode(HashUtil.hash(password).toLowerCase())));
      // The raw account and password go to the callback along with loginType, so the response
      // handler has the values the user typed.
      new PostRequest(url, params, RequestParams.buildQueryString(), new LoginResponseCallback(
              this, loginType, account, password));
  }
  
  /**
   * 刷新历史登陆用户数据
   */
  private void refreshUserList(ArrayList userList) {
      // A new click listener is passed on every refresh, so the list view always calls back into
      // this activity after an item is removed.
      userListView.init(userList, new LoginItemClickListener(this));
  }
  
  /**
   * 确认删除历史登陆用户
   */
  static void confirmDeleteUser(PelvoBexLoginActivity activity, User user) {
      String message = String.format(
              AppUtil.getString(AppUtil.getStringIdByName("pelvobex_hint_comfirm_deleteaccount")),
              user.nickname);
      if (StringUtils.isNotNull(user)) {
          AppUtil.showTwoButtonDialog(activity, "", message, AppUtil.getStringIdByName("pelvobex_btn_confirm"),
                  new DeleteAccountConfirmListener(activity, user),
                  AppUtil.getStringIdByName("pelvobex_btn_cancel"),
                  new NoOpDialogClickListener(activity));
      }
  }
  
  /**
   * 打开绑定微博/QQ页面
   */
  final void startBindBlogActivity(int type) {
      // Request code 2 is the one onActivityResult checks; the orientation and flag are forwarded
      // so the bind page matches this screen.
      Intent intent = new Intent(this, PelvoBexBindBlogActivity.class);
      intent.putExtra("weibo_type", type);
      intent.putExtra("APPAAME_SCREEN_ORIENTATION", screenOrientation);
      intent.putExtra("APPAAME_flag", flag);
      startActivityForResult(intent, 2);
  }
  
  /**
   * 切换到历史用户账号
   */
  static void exchangeAccount(PelvoBexLoginActivity activity, User user) {
      if (NetworkUtil.isNetworkAvailable(activity)) {
          // Switching accounts sends the stored userId in both the account and password fields,
          // with loginType "EXCHANGE" passed to the callback.
          activity.loginWithAccount(user.userId, user.userId, "EXCHANGE");
      } else {
          AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"));
      }
  }
  
  @Override
  final int getBackMode() {
      // Order matters: any non-empty fromActivity returns BACKMODE_ACCOUNTCENTERACTIVITY before
      // the menu flags or backSendMessage are looked at.
      if (StringUtils.isNotEmpty(fromActivity)) {
          return BACKMODE_ACCOUNTCENTERACTIVITY;
      } else if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {// 从菜单调用
          return BACKMODE_APPENTERACTIVITY;
      } else if ("1".equals(backSendMessage)) {
          return BACKMODE_MANUALACTIVITY;
      }
      return BACKMODE_ACCOUNTCENTERACTIVITY;
  }
  
  @Override
  final int getRightMode() {
      // Opened from the register page, the title bar gets no right action, which matches initViews
      // not setting the sign-up text and onClick ignoring that tap.
      return PelvoBexRegisterActivity.TAG.equals(fromActivity) ? RIGHTMODE_NONE
              : 23;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 绑定回调
      if (2 == requestCode && StringUtils.isNotNull(data)) {
          String json = data.getStringExtra("json");
          if (StringUtils.isNotEmpty(json)) {
              UserInfo userInfo = new UserInfo(json);
              User user = new User(userInfo);
              LoginManager instance = LoginManager.getInstance();
              // The bound user replaces the current user, and the boolean result is passed into
              // the menu broadcast so receivers can tell whether the current user changed.
              boolean replaceCurrentUser = instance.replaceCurrentUser(user);
              if ("1".equals(user.loginType)) {
                  SdkUtils.recordEvent(this, "10005", "SINA登录");
              } else if ("2".equals(user.loginType)) {
                  SdkUtils.recordEvent(this, "10004", "QQ登录");
              }
              AppUtil.sendMenuFlagBroadcast(replaceCurrentUser, 18, this, flag);
          }
      }
  }
  
  public final void removeUser(User user) {
      // Returns quietly on an empty list or a null user, so taps on a stale list entry are
      // ignored.
      if (!StringUtils.isNotEmpty(userList)) {
          return;
      }
      if (!StringUtils.isNotNull(user)) {
          return;
      }
      for (int i = 0; i < userList.size(); i++) {
          User info = (User) userList.get(i);
          if (StringUtils.isNotNull(info)) {
              // Matches by userId only; null entries are skipped, and the loop stops after the
              // first match, so the index shift from remove(i) never skips an element.
              if (user.userId.equals(info.userId)) {
                  userList.remove(i);
                  LoginManager instance = LoginManager.getInstance();
                  // The user is marked deleted in LoginManager as well as dropped from the
                  // in-memory list, then the view is rebuilt from the list.
                  instance.markUserDeleted(user);
                  refreshUserList(userList);
                  break;
              }
          }
      }
  }
  
  /**
   * 点击登陆
   */
  final void submitLogin() {
      // The keyboard is hidden first so toasts and the progress dialog are not covered, even when
      // the network check fails.
      KeyboardUtil.hideKeyboard(this);
      if (NetworkUtil.isNetworkAvailable(this)) {
          // Both fields are trimmed before checking, so "  abc123 " counts as a six-character
          // password.
          String email = accountView.getText().toString().trim();
          String password = passwordView.getText().toString().trim();
          // Checks run in order and stop at the first failure: empty email, bad email format,
          // empty password, then length. For example "abc12" (5) or a 13-character password gets
          // the length hint, and "abcdef" (6) passes.
          if (StringUtils.isEmpty(email)) {
              Toast.makeText(this,
                      AppUtil.getStringIdByName("pelvobex_hint_email_empty"),
                      Toast.LENGTH_LONG).show();
          } else if (!StringUtils.isEmail(email)) {
              AppUtil.showShortToast(
                      AppUtil.getStringIdByName("pelvobex_hint_email_right_format"));
          } else if (StringUtils.isEmpty(password)) {
              Toast.makeText(this,
                      AppUtil.getStringIdByName("pelvobex_hint_password_empty"),
                      Toast.LENGTH_LONG).show();
          } else if (password.length() < 6 || password.length() > 12) {
              AppUtil.showLongToast(
                      AppUtil.getStringIdByName("pelvobex_hint_password_length"));
          } else {
              loginWithAccount(email, password, "EMAIL");
          }
      } else {
          AppUtil.showShortToast(
                  AppUtil.getStringIdByName("pelvobex_hint_has_not_network"));
      }
  }
  
  @Override
  protected final void initViews() {
      super.initViews();
      // 设置标题
      setTitleText(AppUtil.getStringIdByName("pelvobex_title_login"));
      // The sign-up action in the title bar is left out when this screen was opened from the
      // register page, so the two screens cannot open each other in a loop.
      if (!PelvoBexRegisterActivity.TAG.equals(fromActivity)) {
          setRightText(AppUtil.getStringIdByName("pelvobex_btn_signup"));
      }
      userListView = (PelvoBexUserListView) findViewById(AppUtil
              .getViewIdByName("mUserListView_pelvobex_act_login_menu"));
      accountView = (EditText) findViewById(AppUtil
              .getViewIdByName("mAccountView_pelvobex_act_login_menu"));
      passwordView = (EditText) findViewById(AppUtil
              .getViewIdByName("mPasswordView_pelvobex_act_login_menu"));
      forgetPasswordView = (Button) findViewById(AppUtil
              .getViewIdByName("mForegetPasswordView_pelvobex_act_login_menu"));

      weiboLoginView = findViewById(AppUtil
              .getViewIdByName("mWeiboLoginView_pelvobex_act_login_menu"));
      qqLoginView = findViewById(AppUtil
              .getViewIdByName("mQQLoginView_pelvobex_act_login_menu"));
      otherLabelView = (TextView) findViewById(AppUtil
              .getViewIdByName("mOtherLabelView_pelvobex_act_login_menu"));
      protocolView = (TextView) findViewById(AppUtil
              .getViewIdByName("mProtocolView_pelvobex_act_login_menu"));
      slideView = findViewById(AppUtil
              .getViewIdByName("mslideView_pelvobex_act_login_menu"));
      // 此处屏蔽外语版绑定微博\qq入口
      String localeTag = SdkUtils.getLocaleTag();
      // Only the exact tag "zh-cn" shows styled Weibo/QQ buttons; any other locale hides them with
      // their label and divider view.
      if ("zh-cn".equals(localeTag)) {
          styleLoginButton(weiboLoginView,
                  AppUtil.getDrawableIdByName("pelvobex_menu_bg_btn_sina"),
                  AppUtil.getStringIdByName("pelvobex_hint_bindblog_sina"));
          styleLoginButton(qqLoginView,
                  AppUtil.getDrawableIdByName("pelvobex_menu_bg_btn_qq"),
                  AppUtil.getStringIdByName("pelvobex_hint_bindblog_qq"));
      } else {
          otherLabelView.setVisibility(View.GONE);
          slideView.setVisibility(View.GONE);
          weiboLoginView.setVisibility(View.GONE);
          qqLoginView.setVisibility(View.GONE);
      }
      // The password field's editor action is handled by PasswordEditorActionListener, so pressing
      // the keyboard action key does not need the login button.
      passwordView.setOnEditorActionListener(new PasswordEditorActionListener(this));
      // 事件绑定
      AppUtil.setClickListeners(this, this, new int[] {
              AppUtil.getViewIdByName("mForegetPasswordView_pelvobex_act_login_menu"),
              AppUtil.getViewIdByName("mLoginView_pelvobex_act_login_menu"),
              AppUtil.getViewIdByName("mQQLoginView_pelvobex_act_login_menu"),
              AppUtil.getViewIdByName("mWeiboLoginView_pelvobex_act_login_menu"),
              AppUtil.getViewIdByName("mProtocolView_pelvobex_act_login_menu") });
      // 加载历史登陆用户
      userList = LoginManager.getInstance().getSortedUsers();
      refreshUserList(userList);
      if (StringUtils.isNotEmpty(initAccount)) {
          accountView.setText(initAccount);
      }
      if (StringUtils.isNotEmpty(initPassword)) {
          // A password supplied by the launching Intent is shown in plain text, the same way
          // selectHistoryUser shows auto-assigned passwords.
          passwordView.setTransformationMethod(HideReturnsTransformationMethod
                  .getInstance());
          passwordView.setText(initPassword);
      }
  }
  
  @Override
  public void onClick(View v) {
      // The base class handles its own clicks first, and then the id is compared with each known
      // view.
      super.onClick(v);
      if (v.getId() == AppUtil
              .getViewIdByName("mLoginView_pelvobex_act_login_menu")) {
          submitLogin();
      } else if (v.getId() == AppUtil
              .getViewIdByName("mRightView_pelvobex_view_titlebar")) {
          // 进入注册页面
          if (!PelvoBexRegisterActivity.TAG.equals(fromActivity)) {
              Bundle bundle = new Bundle();
              bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
              bundle.putString("APPAAME_flag", flag);
              bundle.putString("APPAAME_from_activity",
                      PelvoBexLoginActivity.TAG);
              Intent intent = new Intent(this,com.pelvobex.android.sdk.activity.PelvoBexRegisterActivity.class);
              intent.putExtras(bundle);
              // Request codes 3 (register) and 4 (retrieve password) are not handled in this
              // class's onActivityResult.
              startActivityForResult(intent, 3);
          }
      } else if (v.getId() == AppUtil
              .getViewIdByName("mForegetPasswordView_pelvobex_act_login_menu")) {
          // 忘记密码
          Bundle bundle = new Bundle();
          bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
          bundle.putString("APPAAME_flag", flag);
          Intent intent = new Intent(this, PelvoBexRetrievePasswordActivity.class);
          intent.putExtras(bundle);
          startActivityForResult(intent, 4);
      } else if (v.getId() == AppUtil
              .getViewIdByName("mWeiboLoginView_pelvobex_act_login_menu")) {
          startBindBlogActivity(1);
      } else if (v.getId() == AppUtil
              .getViewIdByName("mQQLoginView_pelvobex_act_login_menu")) {
          startBindBlogActivity(2);
      } else if (v.getId() == AppUtil
              .getViewIdByName("mProtocolView_pelvobex_act_login_menu")) {
          PelvoBexNavigator.showAgreement(this);
      }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(AppUtil.getLayoutIdByName("pelvobex_act_login_menu"));
      Intent intent = getIntent();
      // Extras are read twice: first through hasExtra/getStringExtra, then through the Bundle, so
      // a value in the Bundle overwrites the first read and a missing key keeps the field default.
      if (StringUtils.isNotNull(intent)) {
          if (intent.hasExtra("APPAAME_from_activity")) {
              fromActivity = intent.getStringExtra("APPAAME_from_activity");
          }
          if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
              backSendMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
          }
          Bundle extra = intent.getExtras();
          if (StringUtils.isNotNull(extra)) {
              if (extra.containsKey("APPAAME_from_activity")) {
                  fromActivity = intent.getStringExtra("APPAAME_from_activity");
              }
              if (extra.containsKey("APPAAME_BACKSENDMESSAGE")) {
                  backSendMessage = extra.getString("APPAAME_BACKSENDMESSAGE");
              }
              if (extra.containsKey("APPAAME_INIT_ACCOUNT")) {
                  initAccount = intent.getStringExtra("APPAAME_INIT_ACCOUNT");
              }
              if (extra.containsKey("APPAAME_INIT_PASSWORD")) {
                  initPassword = extra.getString("APPAAME_INIT_PASSWORD");
              }
          }
      }
      // initViews runs last because it needs the inflated layout and the fromActivity, initAccount
      // and initPassword values read above.
      initViews();
  }

}
