/*
 * Tests the floating logo that PelvoBexMenuService shows in an overlay window. logo() initialises
 * the SDK, builds the service from the Intent that init started, asks the SDK to show the logo,
 * and returns the view once the main looper has run. Tests drive it with raw MotionEvents, SDK
 * calls and a faked process importance, reading the window layout params and whether the view is
 * attached. The service is destroyed after each test, but the dock position lives on in
 * StartMenuView's static state.
 */
package com.pelvobex.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.SdkTestSupport;
import com.pelvobex.android.sdk.activity.PelvoBexGridMenuActivity;
import com.pelvobex.android.sdk.util.PreferenceStore;
import com.pelvobex.android.sdk.widget.StartMenuView;
import com.pelvobex.android.sdk.widget.VerifyDialog;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest extends SdkTestSupport {

    private ServiceController<PelvoBexMenuService> service;

    private PelvoBex sdk;

    private View logo() {
        sdk = init(new Results());
        // The service is built from the Intent init started, so init must come first. create and
        // then startCommand, with flags 0 and start id 1, run its start path.
        service = Robolectric.buildService(PelvoBexMenuService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        sdk.showLogoButton(app);
        shadowOf(Looper.getMainLooper()).idle();
        return service.get().menuView.getView();
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @After
    public void stopService() {
        // Runs after every test; service stays null only if logo() never ran.
        if (service != null) service.destroy();
    }

    @Test
    public void logoIsShownHiddenAndRelaidOnRotation() {
        View logo = logo();
        assertTrue(PelvoBexMenuService.menuShown);
        assertTrue(logo.isAttachedToWindow());
        WindowManager.LayoutParams params = service.get().menuView.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, params.gravity);

        sdk.notifyMenuScreenOrientationChange(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logo.isAttachedToWindow());

        sdk.hiddenLogoButton(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logo.isAttachedToWindow());
        // an SDK screen closing does not bring it back once hidden by the game
        com.pelvobex.android.sdk.PelvoBexNavigator.sendCloseMenuBroadcast(app, "flag_menu");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logo.isAttachedToWindow());
    }

    @Test
    public void logoDocksWhereSetAndWhereDraggedAndFinishSavesIt() {
        // The dock position is kept statically by StartMenuView, so it is reset here. Both this
        // and the init position must be set before logo() for the service to use them.
        StartMenuView.setDuckPosition(0);
        PelvoBex.getInstance().setLogoButtonInitDuckPosition(PelvoBex.DUCKPOSITION_LEFTTOP);
        View logo = logo();
        assertEquals(Gravity.LEFT | Gravity.TOP, service.get().menuView.getLayoutParams().gravity);

        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        touch(logo, MotionEvent.ACTION_DOWN, 5, 5);
        touch(logo, MotionEvent.ACTION_MOVE, w - 5, h - 5);
        // The finger moved from 5 to w - 5, so while dragging x follows by the same w - 10.
        assertEquals(w - 10, service.get().menuView.getLayoutParams().x);
        touch(logo, MotionEvent.ACTION_UP, w - 5, h - 5);
        assertEquals(PelvoBex.DUCKPOSITION_RIGHTBOTTOM, StartMenuView.getDuckPosition());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, service.get().menuView.getLayoutParams().gravity);
        // On release the logo docks at the corner it was dragged to, and x returns to 0 measured
        // from that side. A drag starts no activity.
        assertEquals(0, service.get().menuView.getLayoutParams().x);
        assertNull(shadowOf(app).getNextStartedActivity());

        sdk.finish(app);
        // finish stores the dock position in the user config preferences.
        assertEquals(PelvoBex.DUCKPOSITION_RIGHTBOTTOM,
                PreferenceStore.getInstance("pelvobex_pfrfile_user_config").getInt("PELVOBEX_KEY_LASTDUCHPOSITION"));
    }

    @Test
    public void logoClickOpensTheGridMenu() {
        View logo = logo();
        touch(logo, MotionEvent.ACTION_DOWN, 5, 5);
        // A 1-pixel move counts as a click. The grid opens with flag_menu and
        // FLAG_ACTIVITY_NEW_TASK, which Android needs for a start from a non-Activity context, and
        // the logo is taken down.
        touch(logo, MotionEvent.ACTION_UP, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();

        Intent grid = shadowOf(app).getNextStartedActivity();
        assertEquals(PelvoBexGridMenuActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("flag_menu", grid.getStringExtra("APPAAME_flag"));
        assertTrue((grid.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(logo.isAttachedToWindow());
    }

    @Test
    public void backgroundHidesTheLogoAndReturnAsksToVerify() {
        View logo = logo();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
        // With this process reported as cached, two seconds of main-looper time let the service's
        // posted work see the game in the background and remove the logo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(logo.isAttachedToWindow());

        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logo.isAttachedToWindow());
        // Back in the foreground, the logo returns and a VerifyDialog is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof VerifyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
