/*
 * These Robolectric tests cover the login flows that start from `sdk.login` on a plain game
 * activity: registration, email login, picking and deleting saved accounts, password retrieval,
 * silent login of the last user, and back. Before each test, `initSdk` gives a fresh SDK and game
 * screen. `loginResults` collects the codes passed to the login callback. Which screen login opens
 * depends on device state built by `saved` and `LoginManager`: a fresh device gets registration,
 * saved accounts with no last user get the login screen, and a remembered last user gets a silent
 * login with no screen. `click` idles the main looper after each press, so posted work is done
 * before assertions.
 */
package com.pelvobex.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.SdkTestSupport;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.RequestParams;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.Crypto;
import standin.Json;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {
    private static final String PASSPORT = "passport.sdk.example";
    /**
     * Receives the login callback's codes and bundles; `awaitResult` reads the first code and the
     * `TPYE` of the last bundle.
     */
    private final Results loginResults = new Results();
    private PelvoBex sdk;
    private Activity gameScreen;

    @Before
    public void initSdk() {
        sdk = init(new Results());
        gameScreen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game's login call; the screen it opens, or null. */
    private Activity login() throws Exception {
        // Login may start a screen or log in silently. Idling lets the start be posted, and
        // `startNextActivity` then gives null when nothing started, as the silent-login tests
        // expect.
        sdk.login(gameScreen, loginResults);
        idle();
        return startNextActivity();
    }

    /** Fresh device: login opens registration, whose title button opens the login screen. */
    private Activity loginScreen() throws Exception {
        // On a fresh device the first screen is registration, and its title-bar right view leads
        // to the login screen.
        click(login(), "mRightView_pelvobex_view_titlebar");
        return startNextActivity();
    }

    private Accounts.Account account(String email, String password, String nickname) {
        return server.accounts.register(email, Crypto.md5(password), nickname);
    }

    /** The device logged in with this account before (and has not logged out). */
    private void saved(Accounts.Account a) throws Exception {
        // Installing the user makes the device remember it as a saved account and as the last
        // user.
        LoginManager.getInstance().replaceCurrentUser(new User(new JSONObject(Json.write(Accounts.userJson(a, "1")))));
        // The decrypted query starts with `sid=` followed by the device id up to the first '&'.
        // For "sid=ab&x=1" the id is "ab". Adding it to the account's devices makes the server
        // accept this device for a silent login.
        String query = server.crypto.decrypt(RequestParams.buildQueryString());
        a.devices.add(query.substring("sid=".length(), query.indexOf('&')));
    }

    /** Saved accounts, nobody logged in and no last user: login opens the login screen. */
    private Activity loginScreenWithSaved(Accounts.Account... accounts) throws Exception {
        for (Accounts.Account a : accounts) saved(a);
        // Clearing the last user and the current user leaves only the saved list, so login opens
        // the login screen instead of logging in silently or opening registration.
        LoginManager.clearLastLoginUser();
        LoginManager.getInstance().clearCurrentUser();
        return login();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity screen, String name) {
        return (T) screen.findViewById(AppUtil.getViewIdByName(name));
    }

    private static void type(Activity screen, String name, String text) {
        ((TextView) view(screen, name)).setText(text);
    }

    private static String text(Activity screen, String name) {
        return ((TextView) view(screen, name)).getText().toString();
    }

    private static void click(Activity screen, String name) {
        view(screen, name).performClick();
        idle();
    }

    /**
     * Waits for any code, then compares the first code and the type in the last bundle. In these
     * tests only one result arrives, so both refer to the same callback.
     */
    private void awaitResult(int code, int keyType) {
        waitFor(() -> !loginResults.codes.isEmpty());
        assertEquals(Integer.valueOf(code), loginResults.codes.get(0));
        assertEquals(keyType, loginResults.last().getInt(PelvoBex.TPYE));
    }

    private static String string(String name) {
        return AppUtil.getString(AppUtil.getStringIdByName(name));
    }

    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<StandInServer.Call> logins() {
        return server.callsTo(PASSPORT, "/login.php");
    }

    /**
     * In each row, child 0 shows the nickname and is clicked to pick the account, and child 1 is
     * clicked to delete it. Gives null once no row shows the name, which the delete test relies
     * on.
     */
    private static ViewGroup row(Activity screen, String nickname) {
        ViewGroup list = view(screen, "mUserListView_pelvobex_act_login_menu");
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            if (nickname.equals(((TextView) row.getChildAt(0)).getText().toString())) return row;
        }
        return null;
    }

    /** Waits for the dialog whose message holds the text and presses its first button. */
    private static void confirm(String text) {
        // An earlier dialog can still be the latest one, so the message is polled until it holds
        // the expected text; `getMessage` can be null, which counts as not yet.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            CharSequence m = d == null ? null : shadowOf(d).getMessage();
            return m != null && m.toString().contains(text);
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void registerWithOwnDetails() throws Exception {
        Activity screen = login();
        type(screen, "mEmailView_pelvobex_act_register_menu", "ann@mail.example");
        type(screen, "mPasswordView_pelvobex_act_register_menu", "secret1");
        type(screen, "mNickNameView_pelvobex_act_register_menu", "Ann");
        click(screen, "mCommitView_pelvobex_act_register_menu");
        // Registration reports 35 with type 19, and the SDK's user is the newly created server
        // account.
        awaitResult(35, 19);
        Accounts.Account ann = server.accounts.byEmail("ann@mail.example");
        assertEquals(Crypto.md5("secret1"), ann.passwordHash);
        assertEquals("Ann", ann.nickname);
        assertEquals(ann.userId, sdk.getUserInfo().getUserId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoAssignedAccountRegistersAndLoginOpensFilledIn() throws Exception {
        Activity screen = login();
        // An automatically assigned address ending in "@go.cc" fills the form after a server
        // reply. The tip view showing it is visible only on this path.
        waitFor(() -> text(screen, "mEmailView_pelvobex_act_register_menu").endsWith("@go.cc"));
        String email = text(screen, "mEmailView_pelvobex_act_register_menu");
        String password = text(screen, "mPasswordView_pelvobex_act_register_menu");
        assertEquals(View.VISIBLE, view(screen, "mTipView_pelvobex_act_register_menu").getVisibility());
        click(screen, "mCommitView_pelvobex_act_register_menu");
        awaitResult(35, 19);
        assertNotNull(server.accounts.byEmail(email));

        // After `finish`, logging in again opens the login screen filled with the assigned
        // credentials and sends no `login.php` request.
        sdk.finish(app);
        Activity again = login();
        assertTrue(again instanceof PelvoBexLoginActivity);
        assertEquals(email, text(again, "mAccountView_pelvobex_act_login_menu"));
        assertEquals(password, text(again, "mPasswordView_pelvobex_act_login_menu"));
        assertTrue(logins().isEmpty());
    }

    @Test
    public void autoAssignRefusedOffersReassign() throws Exception {
        Activity screen = login();
        waitFor(() -> text(screen, "mEmailView_pelvobex_act_register_menu").endsWith("@go.cc"));
        String taken = text(screen, "mEmailView_pelvobex_act_register_menu");
        // Registering the same address on the server first makes the submit fail. The dialog
        // offers a new address, and confirming it changes the field without reporting any login.
        account(taken, "123456", "Other");
        click(screen, "mCommitView_pelvobex_act_register_menu");
        confirm("\u3010该邮箱已被注册\u3011");
        assertNotEquals(taken, text(screen, "mEmailView_pelvobex_act_register_menu"));
        assertTrue(loginResults.codes.isEmpty());
    }

    @Test
    public void registeredEmailCannotRegisterAgain() throws Exception {
        Accounts.Account ann = account("ann@mail.example", "secret1", "Ann");
        click(loginScreenWithSaved(ann), "mRightView_pelvobex_view_titlebar");
        Activity screen = startNextActivity();
        // Registration opened from the login screen hides the tip, and nothing is filled in for
        // the user.
        assertEquals(View.GONE, view(screen, "mTipView_pelvobex_act_register_menu").getVisibility());
        // The address differs from the stored one only in case, yet the server refuses it and
        // still holds a single account.
        type(screen, "mEmailView_pelvobex_act_register_menu", "ANN@mail.example");
        type(screen, "mPasswordView_pelvobex_act_register_menu", "other12");
        type(screen, "mNickNameView_pelvobex_act_register_menu", "Ann2");
        click(screen, "mCommitView_pelvobex_act_register_menu");
        awaitToast("该邮箱已被注册");
        assertEquals(1, server.accounts.all().size());
        assertTrue(loginResults.codes.isEmpty());
    }

    @Test
    public void emailLogin() throws Exception {
        Accounts.Account ann = account("ann@mail.example", "secret1", "Ann");
        Activity screen = loginScreen();
        type(screen, "mAccountView_pelvobex_act_login_menu", "ann@mail.example");
        type(screen, "mPasswordView_pelvobex_act_login_menu", "secret1");
        click(screen, "mLoginView_pelvobex_act_login_menu");
        awaitResult(35, 17);
        assertEquals("Ann", sdk.getUserInfo().getNickname());
        assertEquals(ann.userId, LoginManager.getLastLoginUser().userId);
        assertEquals(1, LoginManager.getAllUsers().size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailLoginRefusals() throws Exception {
        account("ann@mail.example", "secret1", "Ann");
        Activity screen = loginScreen();
        type(screen, "mPasswordView_pelvobex_act_login_menu", "secret1");
        click(screen, "mLoginView_pelvobex_act_login_menu");
        // With the account field empty, the hint shows at once and nothing is sent to `login.php`.
        assertEquals(string("pelvobex_hint_email_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(logins().isEmpty());

        type(screen, "mAccountView_pelvobex_act_login_menu", "ann@mail.example");
        // A wrong password is refused by the server. No code reaches the game and the SDK has no
        // user.
        type(screen, "mPasswordView_pelvobex_act_login_menu", "wrong12");
        click(screen, "mLoginView_pelvobex_act_login_menu");
        awaitToast("密码错误");
        assertTrue(loginResults.codes.isEmpty());
        assertNull(sdk.getUserInfo());
    }

    @Test
    public void pickSavedAccountSwitchesAfterConfirm() throws Exception {
        Accounts.Account ann = account("ann@mail.example", "secret1", "Ann");
        Activity screen = loginScreenWithSaved(ann, account("bob@mail.example", "secret2", "Bob"));
        // Clicking the name in Ann's row asks for confirmation before switching; the login reports
        // 35 with type 17.
        row(screen, "Ann").getChildAt(0).performClick();
        idle();
        confirm(string("pelvobex_hint_comfirm_exchangeaccount"));
        awaitResult(35, 17);
        assertEquals(ann.userId, sdk.getUserInfo().getUserId());
        // The account parameter is encrypted in slices; decrypting it gives Ann's user id, so the
        // picked account logs in by id.
        assertEquals(ann.userId, server.crypto.decryptSlices(logins().get(0).param("account")));
    }

    @Test
    public void deleteSavedAccountAfterConfirm() throws Exception {
        Activity screen = loginScreenWithSaved(account("ann@mail.example", "secret1", "Ann"),
                account("bob@mail.example", "secret2", "Bob"));
        // Child 1 of Bob's row deletes; the confirmation message names Bob.
        row(screen, "Bob").getChildAt(1).performClick();
        idle();
        confirm("Bob");
        // Bob leaves both the list on screen and the stored list, and no login is sent.
        assertNull(row(screen, "Bob"));
        assertNotNull(row(screen, "Ann"));
        assertEquals(1, LoginManager.getAllUsers().size());
        assertTrue(logins().isEmpty());
    }

    @Test
    public void retrievePassword() throws Exception {
        account("ann@mail.example", "secret1", "Ann");
        click(loginScreen(), "mForegetPasswordView_pelvobex_act_login_menu");
        Activity screen = startNextActivity();
        type(screen, "mAccountView_pelvobex_act_retrieve_password", "ann@mail.example");
        click(screen, "mSubmitView_pelvobex_act_retrieve_password");
        awaitToast(string("pelvobex_hint_reset_code"));
        type(screen, "mAccountView_pelvobex_act_retrieve_password", "nobody@mail.example");
        click(screen, "mSubmitView_pelvobex_act_retrieve_password");
        // An unregistered address is refused by the server, yet it still counts as one of the
        // three `retrieve.php` calls.
        awaitToast("该邮箱未注册");
        // a value is sent URL-encoded: a "+" in the address reaches the server as "+"
        account("bob+game@mail.example", "secret2", "Bob");
        type(screen, "mAccountView_pelvobex_act_retrieve_password", "bob+game@mail.example");
        click(screen, "mSubmitView_pelvobex_act_retrieve_password");
        awaitToast(string("pelvobex_hint_reset_code"));
        assertEquals(3, server.callsTo(PASSPORT, "/retrieve.php").size());
    }

    @Test
    public void silentLoginOfLastUser() throws Exception {
        Accounts.Account ann = account("ann@mail.example", "secret1", "Ann");
        saved(ann);
        // With the last user remembered and the SDK finished, login shows no screen and logs in
        // silently; the account is sent as its encrypted id, as when picking.
        sdk.finish(app);
        assertNull(login());
        awaitResult(35, 17);
        assertEquals(ann.userId, sdk.getUserInfo().getUserId());
        assertEquals(ann.userId, server.crypto.decryptSlices(logins().get(0).param("account")));
    }

    @Test
    public void deviceThatLoggedOutMustLogInAgain() throws Exception {
        Accounts.Account ann = account("ann@mail.example", "secret1", "Ann");
        saved(ann);
        // With the device dropped from the account, the server refuses the silent login. The SDK
        // then opens the login screen with the relogin hint, forgets the last user and sends no
        // code.
        ann.devices.clear();
        sdk.finish(app);
        sdk.login(gameScreen, loginResults);
        // The screen starts only after the server reply, so the test waits for a started intent
        // before building it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(startNextActivity() instanceof PelvoBexLoginActivity);
        assertEquals(app.getString(AppUtil.getStringIdByName("pelvobex_hint_relogin")), ShadowToast.getTextOfLatestToast());
        assertNull(LoginManager.getLastLoginUser());
        assertTrue(loginResults.codes.isEmpty());
    }

    @Test
    public void silentLoginRefusedFailsAndForgetsLastUser() throws Exception {
        // The account is registered in a separate `Accounts` the server never sees, so the silent
        // login is refused, reports code 3 and clears the last user.
        saved(new Accounts().register("gone@mail.example", Crypto.md5("secret1"), "Gone"));
        sdk.finish(app);
        assertNull(login());
        waitFor(() -> !loginResults.codes.isEmpty());
        assertEquals(Integer.valueOf(3), loginResults.codes.get(0));
        assertNull(LoginManager.getLastLoginUser());
        assertNull(sdk.getUserInfo());
    }

    @Test
    public void backFromFirstScreenReports33() throws Exception {
        Activity screen = login();
        // Back on the first screen, registration here, reports 33 to the login callback and
        // finishes the screen.
        screen.onBackPressed();
        idle();
        assertEquals(Integer.valueOf(33), loginResults.codes.get(0));
        assertTrue(screen.isFinishing());
    }
}
