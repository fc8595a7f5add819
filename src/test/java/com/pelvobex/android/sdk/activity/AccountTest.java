/*
 * These Robolectric tests drive the account centre and the screens it opens (nickname edit,
 * password change, email change, pay record, account switch and blog binding) by clicking real
 * views, then check the account record held by the inherited `server` and the state in
 * `LoginManager`. Most tests begin with `signIn`, which registers an account on the server and
 * installs the matching `User`, so the menu's account item opens the centre rather than the login
 * screen. Messages the SDK sends to the game collect in the shared `results` field. Server replies
 * arrive asynchronously, so those checks go through `waitFor`; input refused on the device is
 * asserted right after the click.
 */
package com.pelvobex.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.SdkTestSupport;
import com.pelvobex.android.sdk.jslocalobj.PelvoBexBindBlogJavascriptLocalObj;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.AppUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.Crypto;
import standin.Json;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SdkTestSupport {
    /**
     * Collects the codes passed to the game's message callback; the credential-change tests wait
     * for code 6 to appear here.
     */
    private final Results results = new Results();
    /**
     * Server-side record created by `signIn`. Tests read it to see what the server stored, and
     * write `loginKey` or `loginType` to change what the server accepts.
     */
    private Accounts.Account account;

    /** A registered email account, logged in as the login code does it; the game listens for messages. */
    private void signIn() throws Exception {
        // `init` gets its own throwaway `Results`; only the message callback is pointed at the
        // `results` field, so that field holds game messages and nothing else.
        init(new Results()).setMessageCallBack(results);
        // The server keeps the MD5 of the password, so the later hash assertions compare against
        // `Crypto.md5` of the plain text the tests type ("secret1").
        account = server.accounts.register("player@example.com", Crypto.md5("secret1"), "玩家一");
        // Installs the user built from the server's own user JSON, so the SDK counts as logged in
        // without sending any login request.
        LoginManager.getInstance().replaceCurrentUser(new User(new JSONObject(Json.write(Accounts.userJson(account, "0")))));
    }

    /** The grid menu's account item. */
    private PelvoBexAcountCenterActivity openAccountCentre() throws Exception {
        PelvoBexNavigator.startAccountOrLogin(app, "flag_menu");
        // The cast fails straight away if the navigator opened some other screen, for example the
        // login screen when no user is installed.
        return (PelvoBexAcountCenterActivity) startNextActivity();
    }

    private static String str(String name) {
        // Expected texts are resolved from string resources by name, so the assertions keep
        // matching if the resource wording changes.
        return AppUtil.getString(AppUtil.getStringIdByName(name));
    }

    private static void type(Activity a, String id, String value) {
        ((TextView) a.findViewById(AppUtil.getViewIdByName(id))).setText(value);
    }

    private static void click(Activity a, String id) {
        a.findViewById(AppUtil.getViewIdByName(id)).performClick();
    }

    private static void waitForToast(String text) {
        // The toast appears only after the asynchronous reply is handled, so the latest toast is
        // polled until it matches. Asserting at once would see an earlier toast or none.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private PelvoBexChangePasswordActivity changePasswordScreen(PelvoBexAcountCenterActivity centre) throws Exception {
        // The menu rows have a fixed order for an email account: 0 password, 1 email, 2 pay
        // record. Checking the label first makes a reordering fail here rather than open the wrong
        // screen.
        assertEquals(str("pelvobex_menu_text_change_password"), centre.menuListView.getItem(0));
        centre.menuListView.getChildAt(0).performClick();
        return (PelvoBexChangePasswordActivity) startNextActivity();
    }

    private PelvoBexChangeEmailActivity changeEmailScreen(PelvoBexAcountCenterActivity centre) throws Exception {
        assertEquals(str("pelvobex_menu_text_change_email2"), centre.menuListView.getItem(1));
        centre.menuListView.getChildAt(1).performClick();
        return (PelvoBexChangeEmailActivity) startNextActivity();
    }

    private void changePassword(Activity screen, String oldPassword, String newPassword) {
        type(screen, "pelvobex_edt_old_password", oldPassword);
        type(screen, "pelvobex_edt_new_password", newPassword);
        // The confirmation field is filled with the new password so the mismatch check passes.
        // `changeScreensCheckInputBeforeSending` fills it separately to trip that check.
        type(screen, "pelvobex_edt_affirm_password", newPassword);
        click(screen, "pelvobex_btn_submit");
    }

    private void changeEmail(Activity screen, String password, String email) {
        type(screen, "mPasswordView_pelvobex_act_chanage_email_menu", password);
        type(screen, "mEmailView_pelvobex_act_chanage_email_menu", email);
        click(screen, "mSubmitView_pelvobex_act_chanage_email_menu");
    }

    @Test
    public void accountCentreShowsAccountAndSavesNickname() throws Exception {
        signIn();
        PelvoBexAcountCenterActivity centre = openAccountCentre();
        assertEquals("player@example.com", centre.emailView.getText().toString());
        assertEquals("玩家一", centre.nicknameView.getText().toString());

        centre.nicknameView.setText("新的昵称");
        centre.nicknameUpdateButton.performClick();
        // The request is asynchronous, so the test waits on the local nickname. The following
        // assertion shows the server record changed as well.
        waitFor(() -> "新的昵称".equals(LoginManager.getInstance().getNickname()));
        assertEquals("新的昵称", account.nickname);
        waitForToast("昵称修改成功");
    }

    @Test
    public void nicknameIsCheckedBeforeSendingAndResetWhenRefused() throws Exception {
        signIn();
        PelvoBexAcountCenterActivity centre = openAccountCentre();
        // A whitespace-only nickname gets the empty-nickname hint, so blanks count as empty. The
        // unchanged name that follows gets its own hint. Both are refused before sending.
        centre.nicknameView.setText("  ");
        centre.nicknameUpdateButton.performClick();
        assertEquals(str("pelvobex_hint_nickname_empty"), ShadowToast.getTextOfLatestToast());
        centre.nicknameView.setText("玩家一");
        centre.nicknameUpdateButton.performClick();
        assertEquals(str("pelvobex_hint_nickname_nochange"), ShadowToast.getTextOfLatestToast());
        // Lets any work posted to the main looper run before the server log is read, so the empty
        // `nickname.php` log shows neither refused input was sent.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.callsTo("passport.sdk.example", "/nickname.php").isEmpty());

        // Changing the key on the server record means the key the client holds no longer matches,
        // so the server refuses the next request as an expired login. The field and `LoginManager`
        // must then fall back to the old nickname.
        account.loginKey = "expired";
        centre.nicknameView.setText("别的昵称");
        centre.nicknameUpdateButton.performClick();
        waitForToast("登录已失效，请重新登录");
        assertEquals("玩家一", centre.nicknameView.getText().toString());
        assertEquals("玩家一", LoginManager.getInstance().getNickname());
    }

    /** Logs in on the screen the menu's account item opens, with the account's email and the password given. */
    private void logIn(String password) throws Exception {
        PelvoBexNavigator.startAccountOrLogin(app, "flag_menu");
        Activity login = startNextActivity();
        type(login, "mAccountView_pelvobex_act_login_menu", account.email);
        type(login, "mPasswordView_pelvobex_act_login_menu", password);
        click(login, "mLoginView_pelvobex_act_login_menu");
    }

    @Test
    public void changePasswordRefusesWrongOldOneThenLogsOut() throws Exception {
        signIn();
        PelvoBexAcountCenterActivity centre = openAccountCentre();
        PelvoBexChangePasswordActivity screen = changePasswordScreen(centre);

        // "wrong11" is a well-formed but wrong old password, so it passes the local checks and is
        // refused by the server. The screen stays open and the stored hash is unchanged.
        changePassword(screen, "wrong11", "newpass1");
        waitForToast("原密码错误");
        assertFalse(screen.isFinishing());
        assertEquals(Crypto.md5("secret1"), account.passwordHash);

        changePassword(screen, "secret1", "newpass1");
        // A successful change sends code 6 to the game, logs the user out and finishes both the
        // change screen and the account centre.
        waitFor(() -> results.codes.contains(6));
        assertEquals(Crypto.md5("newpass1"), account.passwordHash);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing());
        assertTrue(centre.isFinishing());

        // With nobody logged in, the same menu entry now opens the login screen. The old password
        // is refused and the new one accepted, which proves the server stored the new hash.
        logIn("secret1");
        waitForToast("密码错误");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        logIn("newpass1");
        waitFor(() -> LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void changeEmailRefusesWrongPasswordThenLogsOut() throws Exception {
        signIn();
        PelvoBexChangeEmailActivity screen = changeEmailScreen(openAccountCentre());

        changeEmail(screen, "wrong11", "new@example.com");
        // The email change is also password-guarded: the wrong password leaves the server's email
        // untouched.
        waitForToast("密码错误");
        assertEquals("player@example.com", account.email);

        changeEmail(screen, "secret1", "new@example.com");
        waitFor(() -> results.codes.contains(6));
        assertEquals("new@example.com", account.email);
        // Even after logout, the remembered last user carries the new address as its `userCode`.
        assertEquals("new@example.com", LoginManager.getLastLoginUser().userCode);
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeScreensCheckInputBeforeSending() throws Exception {
        signIn();
        PelvoBexAcountCenterActivity centre = openAccountCentre();
        PelvoBexChangePasswordActivity password = changePasswordScreen(centre);
        type(password, "pelvobex_edt_old_password", "secret1");
        type(password, "pelvobex_edt_new_password", "newpass1");
        // The confirmation differs from the new password, so the mismatch hint is expected at once
        // with no server reply involved.
        type(password, "pelvobex_edt_affirm_password", "newpass2");
        click(password, "pelvobex_btn_submit");
        assertEquals(str("pelvobex_hint_password_new_no_equals_affirm"), ShadowToast.getTextOfLatestToast());
        // A new password containing Chinese characters is refused locally with its own hint.
        changePassword(password, "secret1", "新密码123456");
        assertEquals(str("pelvobex_hint_password_new_unchinese"), ShadowToast.getTextOfLatestToast());

        PelvoBexChangeEmailActivity email = changeEmailScreen(centre);
        changeEmail(email, "secret1", "not-an-email");
        assertEquals(str("pelvobex_hint_email_right_format"), ShadowToast.getTextOfLatestToast());
        // Flushes posted work before reading the log, so the two empty logs show none of the three
        // refused inputs reached the server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.callsTo("passport.sdk.example", "/changepassword.php").isEmpty());
        assertTrue(server.callsTo("passport.sdk.example", "/changeemail.php").isEmpty());
    }

    @Test
    public void payRecordAndSwitchAccountRowsOpenTheirScreens() throws Exception {
        signIn();
        PelvoBexAcountCenterActivity centre = openAccountCentre();
        assertEquals(str("pelvobex_text_payrecord"), centre.menuListView.getItem(2));
        centre.menuListView.getChildAt(2).performClick();
        // `getNextStartedActivity` takes the intent without launching the page, so its extras can
        // be checked. The pay record row opens the web view at `myorder.php`, titled with the
        // row's label.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PelvoBexShowWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://mpay.example/myorder.php", page.getStringExtra("APPAAME_url"));
        assertEquals(str("pelvobex_text_payrecord"), page.getStringExtra("APPAAME_title"));

        // Row 0 of the switch list opens the login screen with the back-send flag "1" and this
        // activity's `TAG` as the caller.
        centre.switchMenuListView.getChildAt(0).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PelvoBexLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1", login.getStringExtra("APPAAME_BACKSENDMESSAGE"));
        assertEquals(PelvoBexAcountCenterActivity.TAG, login.getStringExtra("APPAAME_from_activity"));
    }

    @Test
    public void weiboUserSeesOnlyPayRecordAndNoSwitchOnceHidden() throws Exception {
        signIn();
        // `loginType` "1" makes the centre show the Weibo login-mode text in place of an email.
        // The user is reinstalled because `LoginManager` keeps its own copy, built by `signIn`
        // from the old record.
        account.loginType = "1";
        LoginManager.getInstance().replaceCurrentUser(new User(new JSONObject(Json.write(Accounts.userJson(account, "0")))));
        // Called before the centre opens, so the centre is built without its switch row.
        com.pelvobex.android.sdk.PelvoBex.getInstance().hideSwitchAccount();
        PelvoBexAcountCenterActivity centre = openAccountCentre();
        assertEquals(str("pelvobex_text_login_mode_weibo_sina"), centre.emailView.getText().toString());
        // For this user the password and email rows are gone, and pay record is the only row, at
        // index 0.
        assertEquals(1, centre.menuListView.getChildCount());
        assertEquals(str("pelvobex_text_payrecord"), centre.menuListView.getItem(0));
        assertEquals(0, centre.switchMenuListView.getChildCount());
    }

    /** The page the bind screen loaded, as the stand-in gives it, with the form's account name. */
    private String[] bindPage(PelvoBexBindBlogActivity bind, String name) throws Exception {
        WebView web = (WebView) bind.findViewById(AppUtil.getViewIdByName("pelvobex_web_container"));
        // The appended `name` parameter stands in for the account name a user would submit in the
        // page's form.
        String url = shadowOf(web).getLastLoadedUrl() + "&name=" + name;
        HttpURLConnection c = (HttpURLConnection) new URL(url)
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
        for (Map.Entry<String, String> h : shadowOf(web).getLastAdditionalHttpHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        String page;
        try (InputStream in = c.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("local_obj\\.onbind\\(\"(\\w*)\",\"(\\w*)\"\\)").matcher(page);
        assertTrue(page, m.find());
        return new String[] {m.group(1), m.group(2)};
    }

    private static PelvoBexBindBlogJavascriptLocalObj bridge(PelvoBexBindBlogActivity bind) {
        WebView web = (WebView) bind.findViewById(AppUtil.getViewIdByName("pelvobex_web_container"));
        // The page script calls the object registered under "local_obj", so the test calls the
        // same object the way the page would.
        return (PelvoBexBindBlogJavascriptLocalObj) shadowOf(web).getJavascriptInterface("local_obj");
    }

    @Test
    public void sinaBindLogsTheUserIn() throws Exception {
        init(new Results()).setMessageCallBack(results);
        PelvoBexNavigator.startAccountOrLogin(app, "flag_menu");
        PelvoBexLoginActivity login = (PelvoBexLoginActivity) startNextActivity();
        // The login screen's Weibo button starts the bind screen for a result.
        click(login, "mWeiboLoginView_pelvobex_act_login_menu");
        // Peeking keeps the request intent for `receiveResult` below, while `startNextActivity`
        // goes on to launch the bind screen.
        Intent request = shadowOf(app).peekNextStartedActivity();
        PelvoBexBindBlogActivity bind = (PelvoBexBindBlogActivity) startNextActivity();
        assertTrue(shadowOf((WebView) bind.findViewById(AppUtil.getViewIdByName("pelvobex_web_container")))
                .getLastLoadedUrl().contains("mode=1"));

        String[] call = bindPage(bind, "weibo_fan");
        bridge(bind).onbind(call[0], call[1]);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Robolectric does not pass a finished activity's result back on its own, so the bind
        // screen's result intent is handed to the login screen by hand.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        waitFor(() -> results.codes.contains(35));
        // The bind login reports code 35 with type 18, where email login gives 17 and registration
        // 19.
        assertEquals(18, results.last().getInt(PelvoBex.TPYE));

        // The server created a new account for the bound user, found through the id now held in
        // `LoginManager`; its nickname is the name posted with the form.
        Accounts.Account weibo = server.accounts.byId(LoginManager.getInstance().getUserId());
        assertEquals("1", weibo.loginType);
        assertEquals("weibo_fan", weibo.nickname);
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void refusedBindShowsTheMessageAndReturnsNothing() throws Exception {
        init(new Results());
        // Opens the bind screen directly with type 2 and no login screen behind it. With an empty
        // name, the page's refusal message becomes the toast.
        Intent intent = new Intent(app, PelvoBexBindBlogActivity.class).putExtra("weibo_type", 2);
        PelvoBexBindBlogActivity bind = org.robolectric.Robolectric.buildActivity(PelvoBexBindBlogActivity.class, intent).setup().get();
        String[] call = bindPage(bind, "");
        bridge(bind).onbind(call[0], call[1]);
        assertEquals("请输入QQ帐号", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        // A refused bind finishes the screen without setting a result intent, so the caller
        // receives nothing to log in with.
        assertNull(shadowOf(bind).getResultIntent());
    }
}
