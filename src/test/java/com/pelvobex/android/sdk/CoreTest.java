/*
 * Exercises PelvoBex.init and the session calls made after it against the local server's routes:
 * the version check that returns menu and update info, the launch report at /idsapi.php, player
 * info and logout. Each test calls init through SdkTestSupport and polls with waitFor until a
 * result code, server call or started component appears. It then checks the codes the listener
 * received, the parameters the server recorded and the preferences the SDK saved.
 */
package com.pelvobex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.pelvobex.android.sdk.activity.PelvoBexNoticeActivity;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.service.PelvoBexMenuService;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.PreferenceStore;
import com.pelvobex.android.sdk.util.StringCodec;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Accounts;
import standin.Crypto;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends SdkTestSupport {

    /**
     * Collects init's result codes for the whole test; later init calls append to the same list.
     */
    private final Results results = new Results();

    /**
     * Broadcast action that reaches the SDK's message callbacks, built from the package name.
     */
    private String msgAction() {
        return PelvoBex.getPackageName() + "_APPAAME_ACTION_MESSAGE_POSTFIX";
    }

    private void logIn() {
        // Registers an account with an MD5-hashed password and makes it the current user without
        // going through the login screens.
        Accounts.Account account = server.accounts.register("player@example.com", Crypto.md5("secret1"), "Player");
        LoginManager.getInstance().replaceCurrentUser(new User(standin.Json.write(Accounts.userJson(account, "1"))));
    }

    @Test
    public void initSavesTheMenuAndReportsInitDone() {
        // init reports its result only after the version check answers, hence the wait.
        init(results);
        waitFor(() -> !results.codes.isEmpty());

        assertEquals(Integer.valueOf(39), results.codes.get(0));
        StandInServer.Call update = server.callsTo("update.example", "/version.php").get(0);
        // The first check sends timestamp 0 because no menu time has been saved yet.
        assertEquals("0", update.param("timestamp"));
        assertEquals("1.7.1.0", update.client.get("ver"));
        assertEquals(SdkTestSupport.APP_ID, update.client.get("pid"));
        // The menu is saved encoded under PELVOBEX_KEY_MENUINFO. StringCodec.decode and
        // parseMenuItems turn it back into items, which must be in ascending seq order, compared
        // as numbers.
        List items = MenuItem.parseMenuItems(StringCodec.decode(PreferenceStore.getInstance().getString("PELVOBEX_KEY_MENUINFO")));
        assertFalse(items.isEmpty());
        for (int i = 1; i < items.size(); i++) {
            assertTrue(Integer.parseInt(((MenuItem) items.get(i - 1)).seq) <= Integer.parseInt(((MenuItem) items.get(i)).seq));
        }
        // The menu-updating flag must be cleared once the check has finished.
        assertFalse(LoginManager.getInstance().isMenuUpdating());
        // the launch report is a request of its own, not waited for by init's 39
        waitFor(() -> server.callsTo("serv.sdk.example", "/idsapi.php").size() == 1);
        // init also asks for the floating menu service to be started.
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith("PelvoBexMenuService"));

        // the next check sends the saved menu time, and an unchanged menu is not handed out again
        init(results);
        waitFor(() -> results.codes.size() == 2);
        // The second check sends the saved menu time, equal to server.menuLastUpdate.
        assertEquals(String.valueOf(server.menuLastUpdate), server.callsTo("update.example", "/version.php").get(1).param("timestamp"));
        assertEquals(Integer.valueOf(39), results.codes.get(1));
    }

    @Test
    public void initAnswerWithNoticeOpensTheNoticePage() {
        // A notice in the answer opens PelvoBexNoticeActivity, and no init result arrives.
        server.notice = true;
        init(results);
        waitFor(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && PelvoBexNoticeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertTrue(results.codes.isEmpty());
    }

    /**
     * Makes the server offer version 2.0 with the given force value, then waits until the update
     * AlertDialog is showing.
     */
    private AlertDialog updateDialog(String force) {
        server.latestVersion = "2.0";
        server.forceUpdate = force;
        init(results);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void optionalUpdateIsOnlyShown() {
        // With force "0", confirming only closes the dialog: init still reports 39 and no download
        // is started.
        updateDialog("0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> results.codes.contains(39));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateDownloadHandsTheUrlOnOrCancels() {
        // Mounted external storage lets the download path run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog dialog = updateDialog("1");
        // With force "1" a negative button is shown as well.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> results.codes.contains(39));
        // The download ends in an ACTION_VIEW intent for the apk URL the server gives.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://update.example/download/game-2.0.apk", view.getDataString());
    }

    @Test
    public void forcedUpdateWithoutStorageReportsTen() {
        // With force "2" and no external storage, init reports 10 and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        updateDialog("2").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> results.codes.contains(10));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void initWithoutNetworkGivesTheErrorMessage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes init report 3 with the no-network message, and no request
        // reaches the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        init(results);
        waitFor(() -> !results.codes.isEmpty());
        assertEquals(Integer.valueOf(3), results.codes.get(0));
        assertEquals(app.getString(AppUtil.getStringIdByName("pelvobex_hint_has_not_network")),
                results.last().getString(PelvoBex.ERROR_MESSAGE));
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void offlineLaunchesAreCountedAndReportedOnce() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        init(results);
        init(results);
        // Each offline init counts a launch under today's date, so two of them store "date,2"
        // under PELVOBEX_KEY_LANUCH_INFO in the project config preferences.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today + ",2", PreferenceStore.getInstance("pelvobex_pfrfile_project_config").getString("PELVOBEX_KEY_LANUCH_INFO"));

        shadowOf(cm).setActiveNetworkInfo(online);
        init(results);
        // Back online, init leads to two /idsapi.php calls whose order is not fixed, so the one
        // with a non-empty ollog is picked.
        waitFor(() -> server.callsTo("serv.sdk.example", "/idsapi.php").size() == 2);
        List<StandInServer.Call> reports = server.callsTo("serv.sdk.example", "/idsapi.php");
        String ollog = reports.get(0).param("ollog").isEmpty() ? reports.get(1).param("ollog") : reports.get(0).param("ollog");
        // ollog arrives encrypted and decrypts to the saved count.
        assertEquals(today + ",2", server.crypto.decrypt(ollog));
        // The saved count is cleared once it has been reported, so it is sent only once.
        assertEquals("", PreferenceStore.getInstance("pelvobex_pfrfile_project_config").getString("PELVOBEX_KEY_LANUCH_INFO"));
    }

    @Test
    public void unreadableAnswerEndsInitAsDone() {
        // Even an answer that cannot be read ends init with 39 and clears the menu-updating flag.
        server.route("update.example", "/version.php", call -> StandInServer.Reply.text("text/plain", "garbage"));
        init(results);
        waitFor(() -> !results.codes.isEmpty());
        assertEquals(Integer.valueOf(39), results.codes.get(0));
        assertFalse(LoginManager.getInstance().isMenuUpdating());
    }

    @Test
    public void playerAndServerInfoReachTheStandInTogether() {
        PelvoBex sdk = init(results);
        sdk.setPlayerInfo("role-7", "Hero 七");
        // Player info alone is not sent; the request goes out only once server info has been set
        // too.
        assertTrue(server.callsTo("serv.sdk.example", "/playerinfo.php").isEmpty());
        sdk.setServerInfo("s3", "Server Three");
        waitFor(() -> !server.callsTo("serv.sdk.example", "/playerinfo.php").isEmpty());
        StandInServer.Call call = server.callsTo("serv.sdk.example", "/playerinfo.php").get(0);
        // Each field arrives encoded, and Crypto.plain reads it back.
        assertEquals("role-7", Crypto.plain(call.param("appuserid")));
        assertEquals("Hero 七", Crypto.plain(call.param("appnickname")));
        assertEquals("s3", Crypto.plain(call.param("appservercode")));
        assertEquals("Server Three", Crypto.plain(call.param("appservername")));
        // the answer resets both flags: one more call alone sends nothing
        waitFor(() -> !sdk.playerInfoSet && !sdk.serverInfoSet);
        sdk.setPlayerInfo("role-8", "Other");
        assertEquals(1, server.callsTo("serv.sdk.example", "/playerinfo.php").size());
    }

    @Test
    public void userStateAnswers() {
        PelvoBex sdk = init(results);
        // Before login there is no user info, and getVersion matches the ver sent with the version
        // check.
        assertFalse(sdk.isLogined());
        assertNull(sdk.getUserInfo());
        assertEquals("1.7.1.0", sdk.getVersion());
        logIn();
        assertTrue(sdk.isLogined());
        assertEquals("Player", sdk.getUserInfo().getNickname());
        // getUserInfo reflects LoginManager's current user.
        assertEquals(LoginManager.getInstance().getUserId(), sdk.getUserInfo().getUserId());
    }

    @Test
    public void messageCallbacksComeAndGo() {
        PelvoBex sdk = init(results);
        Results messages = new Results();
        sdk.setMessageCallBack(messages);
        // Registering the same callback twice still delivers each message only once.
        sdk.setMessageCallBack(messages);
        AppUtil.sendCodeBroadcast(msgAction(), 26, app);
        waitFor(() -> !messages.codes.isEmpty());
        assertEquals(1, messages.codes.size());
        sdk.removeMessageCallBack(messages);
        AppUtil.sendCodeBroadcast(msgAction(), 33, app);
        // idle delivers any pending broadcast on the main looper, so an unchanged count means the
        // removed callback got nothing.
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, messages.codes.size());
        // init starts over with no message listeners
        sdk.setMessageCallBack(messages);
        init(results);
        AppUtil.sendCodeBroadcast(msgAction(), 33, app);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(1, messages.codes.size());
    }

    @Test
    public void logoutClearsTheSessionOrAsksToLogIn() {
        PelvoBex sdk = init(results);
        Results logout = new Results();
        sdk.logout(game, logout);
        waitFor(() -> !logout.codes.isEmpty());
        // Logging out with nobody logged in reports 38.
        assertEquals(Integer.valueOf(38), logout.codes.get(0));

        logIn();
        sdk.logout(game, logout);
        waitFor(() -> logout.codes.size() == 2 && !server.callsTo("passport.sdk.example", "/logout.php").isEmpty());
        // Logging out while logged in reports 6, ends the session and sends type 1 to /logout.php.
        assertEquals(Integer.valueOf(6), logout.codes.get(1));
        assertFalse(sdk.isLogined());
        StandInServer.Call call = server.callsTo("passport.sdk.example", "/logout.php").get(0);
        assertEquals("1", call.param("type"));
    }

    @Test
    public void finishStopsTheMenuServiceAndClearsTheSession() throws Exception {
        PelvoBex sdk = init(results);
        waitFor(() -> !results.codes.isEmpty());
        // Starts the menu service that init asked for, so finish has a running service to stop.
        startNextService();
        logIn();
        Results messages = new Results();
        sdk.setMessageCallBack(messages);
        // finish stops the service, ends the session, hides the logo and drops message callbacks,
        // so the later broadcast reaches nothing.
        sdk.finish(game);
        assertEquals(PelvoBexMenuService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(sdk.isLogined());
        assertFalse(LoginManager.getInstance().isLogoShown());
        AppUtil.sendCodeBroadcast(msgAction(), 26, app);
        shadowOf(app.getMainLooper()).idle();
        assertTrue(messages.codes.isEmpty());
    }
}
