/*
 * Collects the customer's phone number, requires the agreement checkbox, and asks
 * AuthCodeController to send an SMS code to that number. onCreate reads the request, response and
 * error list from the intent extras, builds the views and controller, and binds listeners. It then
 * prefills and locks the phone field when the response already carries a valid number. The
 * get-code button is enabled only while the field holds exactly 11 characters, and the agreement
 * link opens BankcardAgreement. Any recreation from saved state ends the flow with a failed
 * result, and the observer and dialog are released whenever the screen pauses or stops.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pp.creditpayment.global.CheckPhoneMessage;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.logic.AuthCodeController;
import cn.pp.creditpayment.logic.AuthCodeObserver;
import cn.pp.creditpayment.ui.DialogHelper;

import java.util.ArrayList;

/**
 * 获取客户手机号及短信验证码的页面
 */

public class CreditUserAct extends Activity implements View.OnClickListener {
    CheckPhoneMessage requestMessage;
    EditText phoneEdit;
    Button getAuthCodeButton;
    Tools tools;
    /**
     * 内容观察者
     */
    public AuthCodeObserver contentObserver;
    private TextView agreementText;
    private CheckBox agreeCheckBox;
    private int getAuthCodeId, agreementId;
    private Dialog dialog;
    private CheckPhoneMessage responseMessage;
    private ProgressDialog progressDialog;
    private boolean destroyed = false;
    private AuthCodeController controller;
    private ArrayList errorMessages;
    private String phone = "";
    /**
     * isProcessing is not read anywhere in this class. needCreditAgain, isBlackList and
     * isGetUserMessageInquires stay false and are passed to the controller as they are.
     */
    private boolean needCreditAgain = false, isBlackList = false, isGetUserMessageInquires = false, isProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Tools.getResource(CreditUserAct.this, "pp_credit_user",
                2));
        // 设置Activity窗体背景充满屏幕
        getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        Bundle bundle = getIntent().getExtras();
        requestMessage = (CheckPhoneMessage) bundle
                .getSerializable("bundle_check_phone_requestMessage");
        responseMessage = (CheckPhoneMessage) bundle
                .getSerializable("bundle_check_phone_responseMessage");
        errorMessages = (ArrayList) bundle
                .getSerializable("bundle_myPaypalm_errorMessageList");
        initViews();// 初始化视图
        bindListeners();// 绑定监听器
        // ********** 判断是否销毁过 **********
        if (savedInstanceState != null) {
            destroyed = savedInstanceState.getBoolean(
                    "isDestroy", false);
            if (destroyed) {
                tools.sendResult("intent.action.result.failed",
                        "插件错误，请重新支付！");
                return;
            }
        }
        // Disables the button up front when the field does not already hold 11 characters.
        if (phoneEdit.getText().toString().length() != 11)
            getAuthCodeButton.setEnabled(false);
        // bindListeners has already run, so setText here fires the TextWatcher. An 11-character
        // number enables the button, and clearing an invalid one disables it again.
        if (responseMessage.getPhone() != null
                && !responseMessage.getPhone().equals("")) {
            phoneEdit.setText(responseMessage.getPhone());
            phone = phoneEdit.getText().toString();
            phoneEdit.setSelection(phone.length());
            // A non-zero result from checkPhone means the number is rejected, the same rule
            // validateInput applies. An accepted number is copied into the request and the field
            // is locked.
            if (tools.checkPhone(phone, 1) != 0) {
                requestMessage.setPhone("");
                phoneEdit.setText("");
            } else {
                requestMessage.setPhone(responseMessage.getPhone());
                getAuthCodeButton.setEnabled(true);
                phoneEdit.setFocusable(false);
                phoneEdit.setEnabled(false);
            }
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tools = new Tools(CreditUserAct.this);
        getAuthCodeId = Tools.getResource(CreditUserAct.this,
                "pp_bt_user_message_getAuthCode", 1); // 获取短信验证码按钮
        getAuthCodeButton = (Button) findViewById(getAuthCodeId);
        agreementId = Tools.getResource(CreditUserAct.this,
                "pp_tv_bankcard_agreement", 1); // 协议按钮
        agreementText = (TextView) findViewById(agreementId);
        agreeCheckBox = (CheckBox) findViewById(Tools.getResource(
                CreditUserAct.this, "pp_cb_bankcard_agreement", 1));
        phoneEdit = (EditText) findViewById(Tools.getResource(
                CreditUserAct.this, "pp_ed_user_message_phone_number",
                1));
        tools.setupDialog(dialog, true, false);
        // 设置弹框窗体
        tools.setupWindow(responseMessage, false, true, true);
        // 初始化弹框窗体
        tools.init();
        TextView hintsText = (TextView) findViewById(Tools.getResource(
                CreditUserAct.this, "pp_hints", 1));
        // Hint lines are split on "<br/>" and rendered with the pp_dian drawable through
        // imageGetter, which must already exist as a field when this runs.
        DialogHelper.setTextWithImages(
                hintsText,
                responseMessage.getHints().split("<br/>"),
                Tools.getResource(this, "pp_dian", 4),
                imageGetter);

        progressDialog = new ProgressDialog(CreditUserAct.this);
        // 设置进度对话框不能被取消
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        getAuthCodeButton.setText(getText(Tools.getResource(
                CreditUserAct.this, "pp_get_authcode", 3)));
        controller = new AuthCodeController(this, requestMessage, responseMessage, errorMessages,
                tools, dialog, progressDialog, getAuthCodeButton, contentObserver,
                false, needCreditAgain, isBlackList, isGetUserMessageInquires);
    }

    /**
     * The source is matched against the decimal form of the pp_dian id. Any other source leaves
     * the id at 0, and getDrawable then throws Resources.NotFoundException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            int drawableId = 0;
            if (source.equals(String.valueOf(Tools.getResource(CreditUserAct.this, "pp_dian", 4)))) {
                drawableId = Tools.getResource(CreditUserAct.this, "pp_dian",
                        4);
            }
            Drawable drawable = getResources().getDrawable(drawableId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            return drawable;
        }
    };

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        agreementText.setOnClickListener(this);
        getAuthCodeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the length is checked while typing. Number validity is checked later in
                // validateInput when the button is tapped.
                if (s.length() == 11) {
                    getAuthCodeButton.setEnabled(true);
                } else {
                    getAuthCodeButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed by returning true after handing the dialog to dismissDialog
                // with -2, and other keys go to the default handling.
                tools.dismissDialog(dialog, true, -2);
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 释放相关资源
     */
    public void releaseResources() {
        // ********** 注销观察者 **********
        if (contentObserver != null) {
            // onPause and onStop both call this method, so it can run twice in one trip to the
            // background. The null checks keep both passes harmless.
            getContentResolver().unregisterContentObserver(contentObserver);
        }
        // ********** 窗体不为空 **********
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseResources();
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseResources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the button when returning to the screen, for example from BankcardAgreement, as
        // long as the field still holds 11 characters.
        if (phoneEdit.getText().toString().length() == 11)
            getAuthCodeButton.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is always true, which is what makes onCreate treat any restore as a failed
        // payment.
        outState.putBoolean("isDestroy", true);
    }

    /**
     * 检查用户填写的信息是否完整
     *
     * @return 如果输入的手机号等信息完整则返回true，否则返回false
     */
    public boolean validateInput() {
        boolean isCheckedPass = false;
        // The field value is stored in phone so onClick can hand the same string to the
        // controller. Checks run in order, and only the first failing one shows its message.
        phone = phoneEdit.getText().toString();
        if (phone.equals("")) {
            tools.showMessage(dialog, "手机号不能为空，请输入手机号码！");
        } else if (tools.checkPhone(phone, 1) != 0) {
            tools.showMessage(dialog, "手机号码不正确，请检查！");
        } else if (!agreeCheckBox.isChecked()) {
            tools.showMessage(
                    dialog,
                    "勾选"
                            + getText(
                            Tools.getResource(this, "pp_read_agree",
                                    3)).toString()
                            + getText(
                            Tools.getResource(this,
                                    "pp_creditpayment_agreement", 3))
                            .toString() + "才能继续支付");
        } else {
            isCheckedPass = true;
        }
        return isCheckedPass;
    }

    /**
     * 按钮点击事件
     *
     * @param v 控件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == agreementId) {
            // ********** 协议按钮 **********
            Intent intent = new Intent();
            intent.setClass(this, BankcardAgreement.class);
            // Request code 0 is used, and this class has no onActivityResult handling for it.
            startActivityForResult(intent, 0);
        } else if (v.getId() == getAuthCodeId) {
            // ********** 获取短信验证码按钮 **********
            if (!validateInput()) // 检查输入信息是否完整
                getAuthCodeButton.setEnabled(true);
            else {
                getAuthCodeButton.setEnabled(false);
                controller.requestAuthCode(phone);
                controller.setCallback(new CreditUserCallback(this));
            }
        }
    }
}
