/*
 * Lets the logged-in user change the password by entering the old one and the new one twice.
 * Submitting through the button, or through the editor action on the confirm field, calls
 * submitPasswordChange. That method validates the input, signals progressHandler and sends a GET
 * request answered by ChangePasswordRequestCallback. Both passwords are hashed, lowercased and
 * passed through CodecUtil.encryptAndEncode before they are sent.
 */
package com.pelvobex.android.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.paths.ApiConfig;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.CodecUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.HashUtil;
import com.pelvobex.android.sdk.util.KeyboardUtil;
import com.pelvobex.android.sdk.util.NetworkUtil;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 */
public class PelvoBexChangePasswordActivity extends PelvoBexBaseActivity
		implements View.OnClickListener {
	public static final String TAG = PelvoBexChangePasswordActivity.class
			.getSimpleName();

	private EditText oldPasswordView, newPasswordView, affirmPasswordView;
	
	/**
	 * ChangePasswordMessageHandler gets message 102 from submitPasswordChange right before the
	 * request is built.
	 */
	AccountPresenter progressHandler = new AccountPresenter(this, new ChangePasswordMessageHandler(this));

	final void submitPasswordChange() {
		KeyboardUtil.hideKeyboard(this);
		if (NetworkUtil.isNetworkAvailable(this) == false) {
			AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_has_not_network"), new Object[0]);
		} else {
			// Each field is trimmed, so spaces at either end are dropped before every check and
			// before hashing.
			String oldPassword = oldPasswordView.getText().toString().trim();
			String newPassword = newPasswordView.getText().toString().trim();
			String affirmPassword = affirmPasswordView.getText().toString()
					.trim();
			// The old password is only checked for emptiness; the length and Chinese-character
			// rules apply to the new one alone.
			if (StringUtils.isEmpty(oldPassword)) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_password_empty"), new Object[0]);
			} else if (StringUtils.isEmpty(newPassword)) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_password_new_empty"), new Object[0]);
			} else if (newPassword.length() < 6 || newPassword.length() > 12) {
				AppUtil.showLongToast(AppUtil.getStringIdByName("pelvobex_hint_password_new_length"), new Object[0]);
			} else if (StringUtils.containsChinese(newPassword)) {
				AppUtil.showLongToast(AppUtil.getStringIdByName("pelvobex_hint_password_new_unchinese"), new Object[0]);
			} else if (StringUtils.isEmpty(affirmPassword)) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_password_affirm_empty"), new Object[0]);
			} else if (false == newPassword.equals(affirmPassword)) {
				AppUtil.showShortToast(AppUtil.getStringIdByName("pelvobex_hint_password_new_no_equals_affirm"), new Object[0]);
			} else {
				DialogHelper.sendMessage(progressHandler, 102);
				// The v parameter here is "3", while the email change sends "4".
				final String vPid = "3";
				ArrayList<NameValuePair> full_params = new ArrayList<NameValuePair>();
				full_params.add(new BasicNameValuePair("v", vPid));
				// Encoding runs hash, then lowercase, then encryptAndEncode, so neither password
				// is sent as typed.
				newPassword = CodecUtil.encryptAndEncode(HashUtil.hash(
						newPassword).toLowerCase());
				full_params.add(new BasicNameValuePair("password_new", newPassword));
				oldPassword = CodecUtil.encryptAndEncode(HashUtil.hash(oldPassword)
						.toLowerCase());
				full_params.add(new BasicNameValuePair("password_old", oldPassword));
				// Only v and the two encoded passwords are sent; no user id is added here, unlike
				// the email change.
				new GetRequest(ApiConfig.CHANGE_PASSWORD_URL,full_params,RequestParams.buildQueryString(),new ChangePasswordRequestCallback(this));
			}
		}
	}


	@Override
	protected final void initViews() {
		super.initViews();
		oldPasswordView = (EditText) findViewByName("pelvobex_edt_old_password");
		newPasswordView = (EditText) findViewByName("pelvobex_edt_new_password");
		affirmPasswordView = (EditText) findViewByName("pelvobex_edt_affirm_password");
		setTitleText(AppUtil.getStringIdByName("pelvobex_title_change_password"));
		AppUtil.setClickListeners(this, this, new int[] { AppUtil.getViewIdByName("pelvobex_btn_submit") });
		// The editor action is hooked on the confirm field, the last input in the form.
		affirmPasswordView
				.setOnEditorActionListener(new ChangePasswordEditorListener(this));
	}

	@Override
	final int getBackMode() {
		return BACKMODE_ACCOUNTCENTERACTIVITY;
	}

	@Override
	final int getRightMode() {
		return RIGHTMODE_NONE;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (AppUtil.getViewIdByName("pelvobex_btn_submit") == v.getId()) {
			submitPasswordChange();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getLayoutIdByName("pelvobex_act_change_password"));
		initViews();
	}

}
