/*
 * Drives the SDK's grid menu, its web page screen and the notice screen under Robolectric. Each
 * test initialises the SDK, waits for a callback code to land in a Results, opens a screen through
 * PelvoBexNavigator, and then clicks, presses back or sends a broadcast. Every click is followed
 * by idling the main looper so posted work and broadcast receivers run before the assertions. The
 * next started Intent is then read from the application shadow.
 */
package com.pelvobex.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.R;
import com.pelvobex.android.sdk.SdkTestSupport;
import com.pelvobex.android.sdk.extra.PelvoBexInfo;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.model.MenuItem;
import com.pelvobex.android.sdk.model.User;
import com.pelvobex.android.sdk.util.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.Crypto;
import standin.Json;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends SdkTestSupport {

    private final Results results = new Results();
    /**
     * Collects the message callback codes that openGrid installs. A test that opens several grids
     * passes this same object each time, so codes from all of them pile up here, and later checks
     * use contains rather than an index.
     */
    private final Results messages = new Results();

    /** Each call inits again and waits for that init's own 39, not one an earlier init gave. */
    private PelvoBexGridMenuActivity openGrid() throws Exception {
        Results initDone = new Results();
        PelvoBex sdk = init(initDone);
        sdk.setMessageCallBack(messages);
        waitFor(() -> initDone.codes.contains(39));
        PelvoBexNavigator.startGridMenu(app, "flag_menu");
        return (PelvoBexGridMenuActivity) startNextActivity();
    }

    /**
     * Positions 0 to 5 click the main grid, and 6 and up click the more grid at position % 6. So 6
     * is the more grid's first item and 5 is the main grid's last. getNextStartedActivity consumes
     * the Intent and gives null when the click started nothing.
     */
    private Intent pick(PelvoBexGridMenuActivity grid, int position) {
        (position < 6 ? grid.menuView : grid.moreMenuView).performItemClick(null, position % 6, position % 6);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // The greedy pattern drops everything up to the last dot, so
        // ".activity.PelvoBexVoucherActivity" becomes "PelvoBexVoucherActivity" whether or not the
        // short name keeps a package part.
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void gridShowsTheStandInMenuWithIcons() throws Exception {
        PelvoBexGridMenuActivity grid = openGrid();
        // Child 1 is the menu page. Child 0 shows while a menu update is pending, and child 2 is
        // the page that main item 5 flips to, as the later tests show.
        assertEquals(1, grid.viewFlipper.getDisplayedChild());
        assertEquals(6, grid.mainAdapter.getCount());
        assertEquals(2, grid.moreAdapter.getCount());
        assertEquals("新手攻略", ((MenuItem) grid.mainItems.get(0)).title);
        assertEquals("注销", ((MenuItem) grid.moreItems.get(0)).title);

        // Icons arrive in the background. Index 7 is the last of the 6 + 2 items, so both ends of
        // the list must have an icon path before a cell is checked.
        waitFor(() -> ((MenuItem) grid.allItems.get(7)).iconPath != null && ((MenuItem) grid.allItems.get(0)).iconPath != null);
        assertFalse(server.callsTo("static.menuhost.example", "/menu/en/1.png").isEmpty());
        View cell = grid.mainAdapter.getView(0, null, grid.menuView);
        assertEquals(View.GONE, cell.findViewById(R.id.mTextView_pelvobex_view_menugrid_item).getVisibility());
    }

    @Test
    public void gridWaitsForTheMenuUpdateAndFallsBackToTheBuiltInMenu() throws Exception {
        server.menuLastUpdate = 0;
        init(results);
        waitFor(() -> results.codes.contains(39));
        // Marking the menu as updating makes the grid open on child 0 and wait instead of showing
        // a menu.
        LoginManager.getInstance().setMenuUpdating(true);
        PelvoBexNavigator.startGridMenu(app, "flag_menu");
        PelvoBexGridMenuActivity grid = (PelvoBexGridMenuActivity) startNextActivity();
        assertEquals(0, grid.viewFlipper.getDisplayedChild());

        // The grid listens for this action, built from the package name, and on it switches to
        // child 1 with the updated items.
        app.sendBroadcast(new Intent(PelvoBex.getPackageName() + "_APPAAME_ACTION_UPDATEMENUCOMPLETE_MENU"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.viewFlipper.getDisplayedChild());
        assertEquals("游戏攻略", ((MenuItem) grid.mainItems.get(0)).title);
    }

    @Test
    public void gridItemsOpenTheirScreens() throws Exception {
        PelvoBexGridMenuActivity grid = openGrid();
        Intent web = pick(grid, 0);
        assertEquals("PelvoBexShowWebViewActivity", screen(web));
        assertEquals("新手攻略", web.getStringExtra("APPAAME_title"));
        assertEquals("http://www.menuhost.example/guide.php", web.getStringExtra("APPAAME_url"));
        assertEquals("flag_menu", web.getStringExtra("APPAAME_flag"));
        // Picking a screen finishes the grid, yet the same grid object still answers clicks below,
        // so one grid serves the following checks.
        assertTrue(grid.isFinishing());

        assertEquals("PelvoBexVoucherActivity", screen(pick(grid, 1)));
        // Items 2 and 3 lead to login while LoginManager has no current user, and to other screens
        // once one is set, so the choice is made at click time.
        assertEquals("PelvoBexLoginActivity", screen(pick(grid, 2)));
        assertEquals("PelvoBexLoginActivity", screen(pick(grid, 3)));
        Accounts.Account account = server.accounts.register("player@example.com", Crypto.md5("secret1"), "Player");
        LoginManager.getInstance().replaceCurrentUser(new User(Json.write(Accounts.userJson(account, "1"))));
        assertEquals("PelvoBexShowWebViewActivity", screen(pick(grid, 2)));
        assertEquals("PelvoBexAcountCenterActivity", screen(pick(grid, 3)));

        PelvoBexGridMenuActivity more = openGrid();
        // Item 5 starts no activity: it flips to child 2 and leaves the grid open, and the back
        // button returns to child 1.
        pick(more, 5);
        assertEquals(2, more.viewFlipper.getDisplayedChild());
        assertFalse(more.isFinishing());
        more.backButton.performClick();
        assertEquals(1, more.viewFlipper.getDisplayedChild());
    }

    @Test
    public void logoutItemLogsOutOrAsksToLogIn() throws Exception {
        PelvoBexGridMenuActivity grid = openGrid();
        pick(grid, 6);
        waitFor(() -> messages.codes.contains(38));
        assertEquals(app.getString(R.string.pelvobex_hint_please_login), ShadowToast.getTextOfLatestToast());

        Accounts.Account account = server.accounts.register("player@example.com", Crypto.md5("secret1"), "Player");
        LoginManager.getInstance().replaceCurrentUser(new User(Json.write(Accounts.userJson(account, "1"))));
        pick(openGrid(), 6);
        // With a user set, the same item sends 6 and signs out. The logout request reaches the
        // server in the background, hence the wait.
        waitFor(() -> messages.codes.contains(6));
        assertFalse(PelvoBex.getInstance().isLogined());
        waitFor(() -> !server.callsTo("passport.sdk.example", "/logout.php").isEmpty());
    }

    @Test
    public void closeBackAndMenuButtonsSendTheirCodes() throws Exception {
        PelvoBexGridMenuActivity grid = openGrid();
        grid.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // get(0) holds because JUnit builds a new instance per test, so messages starts empty and
        // closing is the first thing that sends a code.
        assertEquals(33, (int) messages.codes.get(0));
        assertTrue(grid.isFinishing());

        grid = openGrid();
        Intent web = pick(grid, 0);
        PelvoBexShowWebViewActivity page = (PelvoBexShowWebViewActivity) Robolectric.buildActivity(
                PelvoBexShowWebViewActivity.class, web).setup().get();
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.codes.contains(26));
        // Back on a page opened from the menu sends 26, reopens the grid menu and finishes the
        // page.
        assertEquals("PelvoBexGridMenuActivity", screen(shadowOf(app).getNextStartedActivity()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageLoadsWithTitleHeaderAndVersion() throws Exception {
        init(results);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PelvoBexNavigator.openWebViewOrLogin(game, "新手攻略", "http://www.menuhost.example/guide.php", "flag_menu", "1");
        PelvoBexShowWebViewActivity page = (PelvoBexShowWebViewActivity) startNextActivity();
        assertEquals("新手攻略", ((TextView) page.findViewById(R.id.mTextView_pelvobex_view_titlebar)).getText().toString());
        assertEquals("http://www.menuhost.example/guide.php", shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals(RequestParams.buildQueryString(), shadowOf(page.getWebView()).getLastAdditionalHttpHeaders().get("User-Agent1"));
        assertEquals(View.GONE, page.versionView.getVisibility());
        page.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());

        PelvoBexNavigator.showAgreement(game);
        PelvoBexShowWebViewActivity agreement = (PelvoBexShowWebViewActivity) startNextActivity();
        assertEquals("1.7.1.0", agreement.versionView.getText().toString());
        assertEquals(View.VISIBLE, agreement.versionView.getVisibility());
    }

    @Test
    public void noticePageIgnoresBackAndSendsDoneWhenClosed() throws Exception {
        server.notice = true;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // With notice set before init, init opens the notice screen from the game Activity it is
        // given, in the background, so the test waits for a started Activity.
        PelvoBex.getInstance().init(new PelvoBexInfo(game, APP_ID, StandInServer.DEFAULT_APP_KEY), results);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PelvoBexNoticeActivity notice = (PelvoBexNoticeActivity) startNextActivity();
        assertEquals("http://notice-service.example/notice.php", shadowOf(notice.getWebView()).getLastLoadedUrl());
        notice.onBackPressed();
        // Back is ignored here. Only the close button ends the screen, and the test then waits for
        // code 39 on the init callback.
        assertFalse(notice.isFinishing());
        notice.closeButton.performClick();
        waitFor(() -> results.codes.contains(39));
        assertTrue(notice.isFinishing());
    }
}
