/*
 * Drives the PP credit payment flow end to end under Robolectric. An entry activity is launched
 * with the payment centre's extras, each page it starts is then started by hand, and PpCreditApi
 * on the local server records the authCode and topUp calls, sent SMS, paid orders and account
 * balances. Tests go from the phone page to the code page, then on to the success or top-up page.
 * They check the result the entry finishes with: 1 on payment, and -2 for back or an unknown
 * order. The static results in PayStatus and PPCreditInterface_v1_1 are reset before each test
 * because they outlive any single activity.
 */
package cn.pp.creditpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;

import com.pelvobex.android.sdk.SdkTestSupport;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PpCreditApi;

/** The PP credit payment screens, started as the payment centre starts them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PpCreditTest extends SdkTestSupport {
    /**
     * PHONE is a well-formed 11-digit number; ORDER is registered on the server before each test.
     */
    private static final String PHONE = "13800138000", ORDER = "PP1001";
    private PpCreditApi pp;
    /**
     * Kept so that result() can deliver the final intent back to this same entry instance.
     */
    private ActivityController<? extends Activity> entry;

    @Before
    public void order() {
        // Both fields are static and would otherwise carry over between tests.
        PayStatus.ordersText = "";
        PPCreditInterface_v1_1.payResult = 0;
        pp = PpCreditApi.of(server);
        // Registers ORDER with amount 1200, which the pages show as 12.00, so amounts are in
        // hundredths.
        pp.order(ORDER, 1200);
    }

    /**
     * Passes the extras the payment centre passes: order id, empty phone, merchant and
     * sub-merchant ids, and pay type 2. setup runs the activity through create, start and resume.
     */
    private void start(Class<? extends Activity> cls, String order) {
        Intent intent = new Intent(app, cls).putExtra("pp_bundle_orders", order).putExtra("pp_bundle_phone", "")
                .putExtra("pp_bundle_merchant_id", "M100").putExtra("pp_bundle_submer_id", APP_ID)
                .putExtra("pp_bundle_pay_type", 2);
        entry = Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * The entry starts CreditUserAct itself, so the first page is whatever it launched.
     */
    private CreditUserAct phonePage(Class<? extends Activity> cls) throws Exception {
        start(cls, ORDER);
        return (CreditUserAct) next();
    }

    private Activity next() throws Exception {
        // Pages start the next activity only after a server reply arrives on another thread, so
        // the test polls until an intent is queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return startNextActivity();
    }

    /** Hands what the pages sent to the waiting entry (CLEAR_TOP|SINGLE_TOP) and returns its result. */
    private int result() {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The final intent must target the entry class itself, which shows the pages route back to
        // it instead of finishing on their own.
        assertEquals(entry.get().getClass().getName(), intent.getComponent().getClassName());
        // newIntent delivers the intent through onNewIntent; the entry is then expected to set its
        // result and finish.
        entry.newIntent(intent);
        assertTrue(entry.get().isFinishing());
        return shadowOf(entry.get()).getResultCode();
    }

    /**
     * Reads only the latest AlertDialog, so each check sees the most recent hint.
     */
    private static String message() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Resolves view ids by resource name through Tools.getResource, because the layouts are looked
     * up by name.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(Tools.getResource(activity, name, 1));
    }

    /**
     * Filling in PHONE and requesting a code makes the server send the SMS that code() reads.
     */
    private CreditAuthCode codePage(CreditUserAct user) throws Exception {
        user.phoneEdit.setText(PHONE);
        user.getAuthCodeButton.performClick();
        return (CreditAuthCode) next();
    }

    /** The code in the SMS the stand-in sent to PHONE. */
    private String code() {
        // Takes the first run of six digits in the SMS text sent to PHONE.
        Matcher m = Pattern.compile("\\d{6}").matcher(pp.sms.get(PHONE));
        assertTrue(m.find());
        return m.group();
    }

    /**
     * Types the code directly instead of relying on SMS auto-fill.
     */
    private Activity confirm(CreditAuthCode page, String code) throws Exception {
        page.authCodeEdit.setText(code);
        page.confirmButton.performClick();
        return next();
    }

    @Test
    public void phonePageHintsForEmptyOrInvalidPhoneAndUntickedAgreement() throws Exception {
        CreditUserAct user = phonePage(PPCreditInitialV1_1.class);
        assertTrue(((TextView) view(user, "pp_hints")).getText().toString().contains("30天内还款即可"));
        user.getAuthCodeButton.performClick();
        assertEquals("手机号不能为空，请输入手机号码！", message());
        // Same length as PHONE but starting with 2, and refused.
        user.phoneEdit.setText("23800138000");
        user.getAuthCodeButton.performClick();
        assertEquals("手机号码不正确，请检查！", message());
        user.phoneEdit.setText(PHONE);
        ((CheckBox) view(user, "pp_cb_bankcard_agreement")).setChecked(false);
        user.getAuthCodeButton.performClick();
        assertEquals("勾选我已阅读并同意《PP信用支付服务协议》才能继续支付", message());
        assertTrue(user.getAuthCodeButton.isEnabled());
        assertTrue(server.callsTo(PpCreditApi.HOST, "/FS/credit/authCode.do").isEmpty());
    }

    @Test
    public void validPhoneGetsCodeAndOpensCodePage() throws Exception {
        CreditAuthCode page = codePage(phonePage(PPCreditInitialV1_1.class));
        // The authCode call carries the order id.
        assertEquals(ORDER, server.callsTo(PpCreditApi.HOST, "/FS/credit/authCode.do").get(0).param("orders"));
        assertEquals(6, code().length());
        // The page masks the middle four digits of PHONE.
        assertEquals("请输入手机138****8000收到的短信验证码", ((TextView) view(page, "pp_phone")).getText().toString());

        // A second request sends a second authCode call, and the button becomes enabled again
        // afterwards.
        page.getAuthCodeButton.performClick();
        waitFor(() -> server.callsTo(PpCreditApi.HOST, "/FS/credit/authCode.do").size() == 2 && page.getAuthCodeButton.isEnabled());
    }

    @Test
    public void codeRulesAndWrongCodeAreRefusedAndConfirmCanBePressedAgain() throws Exception {
        CreditAuthCode page = codePage(phonePage(PPCreditInitialV1_1.class));
        page.confirmButton.performClick();
        assertEquals("短信验证码不能为空，请输入短信验证码！", message());
        // Dismissed first so that the next message() reads the new dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        waitFor(() -> page.confirmButton.isEnabled());

        // Changes only the last digit by one, wrapping 9 to 0; for example 123459 becomes 123450,
        // so the code is always wrong.
        String code = code(), wrong = code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
        page.authCodeEdit.setText(wrong);
        page.confirmButton.performClick();
        waitFor(() -> message().equals("短信验证码错误，请重新输入") && page.confirmButton.isEnabled());
        assertFalse(pp.paid.contains(ORDER));
    }

    @Test
    public void codeFromSmsPaysOnCreditAndEntryReturnsSuccess() throws Exception {
        // A credit of 5000 covers the 1200 order, so the flow pays on credit instead of opening
        // the top-up page.
        pp.account(PHONE).credit = 5000;
        CreditAuthCode page = codePage(phonePage(PPCreditInitialV1_1.class));
        RoboCursor sms = new RoboCursor();
        sms.setColumnNames(Arrays.asList("body"));
        sms.setResults(new Object[][] {{pp.sms.get(PHONE)}});
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), sms);
        app.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
        waitFor(() -> page.authCodeEdit.getText().toString().equals(code()));

        page.confirmButton.performClick();
        SuccessAct success = (SuccessAct) next();
        assertTrue(pp.paid.contains(ORDER));
        // Paying on credit leaves the balance at -1200, which the page shows as a debt of 12.00.
        assertEquals(-1200, pp.account(PHONE).balance);
        assertTrue(((TextView) view(success, "pp_tv_debt_message")).getText().toString().startsWith("您当前欠款12.00P币"));
        Button confirm = view(success, "pp_confirm");
        assertEquals("返回商户", confirm.getText().toString());
        // The return button sends the final intent to the entry, which finishes with 1.
        confirm.performClick();
        assertEquals(1, result());
    }

    @Test
    public void repayOnSuccessPageClearsDebtOnlyWhenAccountCanPay() throws Exception {
        pp.account(PHONE).credit = 5000;
        CreditAuthCode page = codePage(phonePage(PPCreditInitialV1_1.class));
        SuccessAct success = (SuccessAct) confirm(page, code());
        Button repay = view(success, "pp_bt_refund");
        assertEquals(View.VISIBLE, repay.getVisibility());
        repay.performClick();
        // A failed repay leaves the button enabled for another try.
        waitFor(() -> message().equals("还款失败，请检查您的付款账户") && repay.isEnabled());

        pp.account(PHONE).ablePay = true;
        repay.performClick();
        assertEquals(1, result());
        assertEquals(0, pp.account(PHONE).balance);
        assertEquals(5000, pp.account(PHONE).credit);
    }

    @Test
    public void shortCreditGoesToTopUpWhichPaysWithArrearsOnlyWhenAccountCan() throws Exception {
        // With an existing debt of 500, confirming the code opens CreditTopUp instead of paying
        // the order.
        pp.account(PHONE).balance = -500;
        CreditAuthCode page = codePage(phonePage(InitialAct.class));
        CreditTopUp topUp = (CreditTopUp) confirm(page, code());
        assertFalse(pp.paid.contains(ORDER));
        assertEquals("支付12.00元", topUp.confirmButton.getText().toString());
        // The second button pays the 1200 order plus the 500 debt, shown as 12.00 and 5.00.
        assertEquals("支付12.00元+还清欠款5.00元", topUp.refundButton.getText().toString());

        topUp.refundButton.performClick();
        waitFor(() -> message().equals("付款失败，请检查您的付款账户") && topUp.refundButton.isEnabled());
        // The topUp call carries the order id even when it fails.
        assertEquals(ORDER, server.callsTo(PpCreditApi.HOST, "/FS/credit/topUp.do").get(0).param("orders"));

        pp.account(PHONE).ablePay = true;
        topUp.refundButton.performClick();
        SuccessAct success = (SuccessAct) next();
        assertTrue(pp.paid.contains(ORDER));
        // Paying with the arrears clears the debt to 0, so the success page reports no debt.
        assertEquals(0, pp.account(PHONE).balance);
        assertEquals("您当前无欠款，下次支付可由PP钱包先替您付款", ((TextView) view(success, "pp_tv_debt_message")).getText().toString());
        ((Button) view(success, "pp_confirm")).performClick();
        assertEquals(1, result());
        // The static payResult is set to 1 as well as the entry's result code.
        assertEquals(1, PPCreditInterface_v1_1.payResult);
    }

    @Test
    public void backOnPhonePageGivesFailed() throws Exception {
        CreditUserAct user = phonePage(PPCreditInitialV1_1.class);
        // Back on the phone page makes the entry finish with -2.
        user.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(-2, result());
    }

    @Test
    public void unknownOrderGivesFailed() {
        // With an order the server does not know, the entry gets its final intent back and
        // finishes with -2, without a phone page being started first.
        start(PPCreditInitialV1_1.class, "PP404");
        assertEquals(-2, result());
    }

    @Test
    public void agreementPageOpens() throws Exception {
        CreditUserAct user = phonePage(PPCreditInitialV1_1.class);
        ((TextView) view(user, "pp_tv_bankcard_agreement")).performClick();
        // Tapping the agreement text opens a page whose WebView loads the agreement from the
        // server host.
        WebView web = view(next(), "pp_webview_agreement");
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://" + PpCreditApi.HOST + "/FS/static/htm/ag_credit.htm", shadowOf(web).getLastLoadedUrl());
    }
}
