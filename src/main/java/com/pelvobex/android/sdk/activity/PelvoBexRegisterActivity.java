/*
 * Runs the sign-up screen: onCreate reads routing extras, initViews binds the form, and submit
 * validates the email, password and nickname before sending them to the register endpoint through
 * a GetRequest whose reply goes to RegisterResponseCallback. An AccountPresenter built at
 * construction receives numbered messages from DialogHelper: 102 before each request and 116 at
 * the end of initViews. It routes them to RegisterResultListener. When autoAssign is "1", the
 * static helpers create a random account and fill the form. The generated values live in static
 * fields, so they persist across instances of this activity in the same process and are reused
 * rather than regenerated.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.CodecUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.HashUtil;
import com.pelvobex.android.sdk.util.KeyboardUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

public class PelvoBexRegisterActivity extends PelvoBexBaseActivity {

    public static final String TAG = PelvoBexRegisterActivity.class.getSimpleName();
    /**
     * Pools for generated account names: two entries are drawn from LETTERS and six from DIGITS,
     * so a name is two uppercase letters followed by six digits, e.g. "KQ305718".
     */
    public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    public static final String[] DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

    TextView tipView;
    EditText emailView;
    EditText passwordView;
    EditText nickNameView;
    TextView protocolView;
    Button commitButton;
    // 是否开放注册用户自动分配ID
    String autoAssign = "0";
    // 返回路由标识
    private String backSendMessage = "0";

    /**
     * Holds the APPAAME_from_activity extra; when it equals the login screen's TAG, the right
     * title button gets no label, getRightMode returns RIGHTMODE_NONE and clicks on that button
     * are ignored.
     */
    private String fromActivity = "";

    /**
     * Static, so a generated account outlives this instance; fillAutoAssignedAccount fills these
     * only while email is empty, and afterwards each new screen shows the same values. submit
     * declares locals with the same names, so it never reads or writes these.
     */
    static String accountName = "";
    static String email = "";
    static String password = "";

    /**
     * Built during construction with this activity, before onCreate runs; submit and initViews
     * later post messages 102 and 116 to it.
     */
    AccountPresenter loader = new AccountPresenter(this,
            new RegisterResultListener(this));

    /**
     * Checks the trimmed fields in a fixed order and stops at the first failure with a toast:
     * network, email empty, email format, password empty, password length 6 to 12, Chinese
     * characters in the password, nickname empty, nickname length 2 to 20. Example: password
     * "abc12" has length 5 and fails the length check before the Chinese check runs.
     */
    final void submit() {
        KeyboardUtil.hideKeyboard(this);
        if (!NetworkUtil.isNetworkAvailable(PelvoBexRegisterActivity.this)) {
            AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"),
                    new Object[0]);
            return;
        }
        // Trimming first means a password of only spaces counts as empty, and surrounding spaces
        // never reach the length checks or the hash.
        final String email = emailView.getText().toString().trim();
        String password = passwordView.getText().toString().trim();
        String nickName = nickNameView.getText().toString().trim();
        // 判断是否为空
        if (StringUtils.isEmpty(email)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_email_empty"),
                    new Object[0]);
            return;
        }
        // 判断邮箱格式
        if (!StringUtils.isEmail(email)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_email_right_format"),
                    new Object[0]);
            return;
        }
        if (StringUtils.isEmpty(password)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_password_empty"),
                    new Object[0]);
            return;
        }
        if (password.length() < 6
                || password.length() > 12) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_password_length"),
                    new Object[0]);
            return;
        }
        if (StringUtils.containsChinese(password)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_password_unchinese"),
                    new Object[0]);
            return;
        }
        if (StringUtils.isEmpty(nickName)) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_nickname_empty"),
                    new Object[0]);
            return;
        }
        if (nickName.length() < 2
                || nickName.length() > 20) {
            AppUtil.showShortToast(
                    AppUtil.getStringIdByName("pelvobex_hint_nickname_length"),
                    new Object[0]);
            return;
        }

        // Message 102 is posted only after every check passes, so a rejected form sends nothing to
        // loader.
        DialogHelper.sendMessage(loader,
                102);
        ArrayList<BasicNameValuePair> requestData = new ArrayList<BasicNameValuePair>();
        requestData.add(new BasicNameValuePair("v", "3"));
        requestData.add(new BasicNameValuePair("account", CodecUtil.encode(email)));
        // The password is sent as its hash, lowercased and then encoded, while email and nickname
        // are encoded directly; the callback below receives the plain email and password instead.
        requestData.add(new BasicNameValuePair("password", CodecUtil
                .encode(HashUtil.hash(password).toLowerCase())));
        requestData.add(new BasicNameValuePair("nickname", CodecUtil
                .encode(nickName)));

        // The GetRequest is not stored in a field; this constructor call is the only use made of
        // it here.
        new GetRequest(ApiConfig.REGISTER_URL, requestData,
                RequestParams.buildQueryString(), new RegisterResponseCallback(
                        PelvoBexRegisterActivity.this, email, password));
    }

    @Override
    final int getBackMode() {
        // Only the exact string "1" selects BACKMODE_MANUALACTIVITY. Any other value, including null
        // from an empty extra, gives BACKMODE_ACCOUNTCENTERACTIVITY.
        return "1".equals(backSendMessage) ? BACKMODE_MANUALACTIVITY
                : BACKMODE_ACCOUNTCENTERACTIVITY;
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // Views are looked up by resource name through AppUtil, so these lookups depend on the
        // layout that onCreate sets with setContentView before calling initViews.
        tipView = (TextView) findViewById(AppUtil
                .getViewIdByName("mTipView_pelvobex_act_register_menu"));
        emailView = (EditText) findViewById(AppUtil
                .getViewIdByName("mEmailView_pelvobex_act_register_menu"));
        passwordView = (EditText) findViewById(AppUtil
                .getViewIdByName("mPasswordView_pelvobex_act_register_menu"));
        nickNameView = (EditText) findViewById(AppUtil
                .getViewIdByName("mNickNameView_pelvobex_act_register_menu"));

        commitButton = (Button) findViewById(AppUtil
                .getViewIdByName("mCommitView_pelvobex_act_register_menu"));
        protocolView = (TextView) findViewById(AppUtil
                .getViewIdByName("mProtocolView_pelvobex_act_register_menu"));
        setTitleText(AppUtil.getStringIdByName("pelvobex_title_signup"));

        if (!PelvoBexLoginActivity.TAG.equals(fromActivity)) {
            setRightText(AppUtil.getStringIdByName("pelvobex_btn_login"));
        }
        // One listener, this activity, serves both the commit and protocol views; onClick tells
        // them apart by id.
        AppUtil.setClickListeners(this, this, new int[] {
                AppUtil.getViewIdByName("mCommitView_pelvobex_act_register_menu"),
                AppUtil.getViewIdByName("mProtocolView_pelvobex_act_register_menu") });

        // The auto-assign tip shows only when autoAssign is exactly "1". Message 116 sets it later
        // and fillAutoAssignedAccount then shows the tip.
        if ("1".equals(autoAssign)) {
            tipView.setText(AppUtil
                    .getStringIdByName("pelvobex_hint_register_tip_autoassign"));
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        // The keyboard action on the password field is handled by RegisterEditorActionListener
        // rather than by onClick.
        passwordView
                .setOnEditorActionListener(new RegisterEditorActionListener(
                        this));

        // Sent after every view field above has been assigned.
        DialogHelper.sendMessage(loader,
                116);
    }

    @Override
    final int getRightMode() {
        return PelvoBexLoginActivity.TAG.equals(fromActivity) ? RIGHTMODE_NONE
                : 23;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ids are compared against AppUtil lookups on each click; a click whose id matches none of
        // the three branches only reaches super.onClick.
        if (view.getId() == AppUtil
                .getViewIdByName("mCommitView_pelvobex_act_register_menu")) {
            submit();
        } else if (view.getId() == AppUtil
                .getViewIdByName("mRightView_pelvobex_view_titlebar")) {
            if (!PelvoBexLoginActivity.TAG.equals(fromActivity)) {
                Bundle bundle = new Bundle();
                // The login screen receives the current orientation, flag and this class's TAG as
                // its origin, and is started for a result with request code 5.
                bundle.putInt("APPAAME_SCREEN_ORIENTATION",
                        screenOrientation);
                bundle.putString("APPAAME_flag", flag);
                bundle.putString("APPAAME_from_activity",
                        TAG);
                Intent intent = new Intent(this, PelvoBexLoginActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 5);
            }
        } else if (view.getId() == AppUtil
                .getViewIdByName("mProtocolView_pelvobex_act_register_menu")) {
            // 显示《用户协议》
            PelvoBexNavigator.showAgreement(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtil.getLayoutIdByName("pelvobex_act_register_menu"));
        Intent intent = getIntent();
        // Extras are read twice under the same keys, first through the Intent and then through its
        // Bundle; when both reads succeed, the Bundle read runs last and sets the field. Both
        // fields must be set here, before initViews, because initViews reads fromActivity.
        if (StringUtils.isNotNull(intent)) {
            if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
                backSendMessage = intent
                        .getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
            if (intent.hasExtra("APPAAME_from_activity")) {
                fromActivity = intent
                        .getStringExtra("APPAAME_from_activity");
            }
            Bundle data = intent.getExtras();
            if (StringUtils.isNotNull(data)) {
                if (data.containsKey("APPAAME_BACKSENDMESSAGE")) {
                    backSendMessage = data
                            .getString("APPAAME_BACKSENDMESSAGE");
                }
                if (data.containsKey("APPAAME_from_activity")) {
                    fromActivity = data
                            .getString("APPAAME_from_activity");
                }
            }
        }
        initViews();
    }

    // 弹出分配账号失败的对话框，可重新分配或取消
    static void showAssignErrorDialog(PelvoBexRegisterActivity activity, String account) {
        // With a non-empty account, the message is the account inside full-width brackets followed
        // by the error text, e.g. "AB123456" gives "【AB123456】" plus that text; with an empty
        // account, only the error text shows.
        String message = StringUtils.isEmpty(account)
                ? AppUtil.getString(AppUtil.getStringIdByName("pelvobex_title_error_assign"))
                : "\u3010" + account + "\u3011"
                + AppUtil.getString(AppUtil.getStringIdByName("pelvobex_title_error_assign"));
        // The first button hands off to RegisterResetClickListener and the second to
        // NoOpDialogClickListener.
        AppUtil.showTwoButtonDialog(activity,
                AppUtil.getString(AppUtil.getStringIdByName("pelvobex_title_error_dialog")), message,
                AppUtil.getStringIdByName("pelvobex_btn_reassingaccount"), new RegisterResetClickListener(activity),
                AppUtil.getStringIdByName("pelvobex_btn_cancel"), new NoOpDialogClickListener(activity));
    }

    // 自动分配时生成随机昵称、邮箱和密码并填入输入框
    static void fillAutoAssignedAccount(PelvoBexRegisterActivity activity) {
        // Does nothing unless autoAssign is exactly "1".
        if ("1".equals(activity.autoAssign)) {
            // Generates only while the static email is empty, so the first call in a process fixes
            // the account for every later call.
            if (StringUtils.isEmpty(email)) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 2; i++) {
                    // Letters come from a new java.util.Random for each draw, while digits come
                    // from randomDigit, which uses SecureRandom.
                    int index = new Random().nextInt(LETTERS.length);
                    buffer.append(LETTERS[index]);
                }
                for (int i = 0; i < 6; i++) {
                    buffer.append(randomDigit());
                }
                // The eight-character name becomes both accountName, which is used as the
                // nickname, and the local part of the email; e.g. "KQ305718" has length 8 and
                // passes the nickname range of 2 to 20.
                email = (accountName = buffer.toString()).concat("@go.cc");
                // Six digits, which falls inside submit's password length range of 6 to 12.
                password = randomDigits();
            }
            activity.emailView.setText(email);
            activity.nickNameView.setText(accountName);
            activity.passwordView.setText(password);
            activity.tipView.setText(AppUtil
                    .getStringIdByName("pelvobex_hint_register_tip_autoassign"));
            activity.tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns six characters, each taken from randomDigit, e.g. "048213"; leading zeros are kept
     * because the result is a string.
     */
    static String randomDigits() {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            digits.append(randomDigit());
        }
        return digits.toString();
    }

    static String randomDigit() {
        // Creates a new SecureRandom for every digit; nextInt(10) gives an index from 0 to 9 into
        // DIGITS.
        int index = new SecureRandom().nextInt(DIGITS.length);
        return DIGITS[index];
    }
}
