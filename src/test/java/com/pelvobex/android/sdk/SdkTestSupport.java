/*
 * Base class that gives each Robolectric test a fresh SDK. It clears the SDK's static singletons
 * and flags by reflection, starts a new local server, points the JVM's HTTP proxy properties at it
 * so the SDK's requests land there, and creates a plain activity to act as the game. Subclasses
 * call init, use waitFor to pump the main looper while request threads run, and use
 * startNextActivity or startNextService to run the components the SDK only asked Android to start.
 * After each test it waits for the SDK's request and download threads before stopping the server.
 */
package com.pelvobex.android.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.pelvobex.android.sdk.extra.PelvoBexInfo;
import com.pelvobex.android.sdk.listener.OnProcessListener;
import com.pelvobex.android.sdk.model.LoginManager;
import com.pelvobex.android.sdk.util.AppUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server used as the SDK's HTTP proxy, with the SDK's
 * static state reset, and drives what the SDK asks Android to start.
 */
public abstract class SdkTestSupport {
    /**
     * Sent as pid in the version check, and as the sub-merchant id in the PP credit tests.
     */
    public static final String APP_ID = "10086";

    protected StandInServer server;
    protected Application app;
    /** The game's activity, the context the game hands to init. */
    protected Activity game;

    /** Records every result an OnProcessListener receives. */
    public static final class Results implements OnProcessListener {
        public final List<Integer> codes = new ArrayList<>();
        public final List<Bundle> bundles = new ArrayList<>();

        @Override
        public void finishProcess(int resultCode, Bundle bundle) {
            codes.add(resultCode);
            bundles.add(bundle);
        }

        /**
         * Bundle of the most recent result; throws if no result has arrived yet.
         */
        public Bundle last() {
            return bundles.get(bundles.size() - 1);
        }
    }

    @Before
    public void startStandIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics are reset before anything touches the SDK, so no state from the previous test
        // carries over.
        resetStatics();
        // The proxy port below is read back from port() rather than assumed.
        server = new StandInServer(StandInServer.DEFAULT_APP_KEY).start(0);
        // HTTP requests made through the JDK then go to the local server whatever host they name,
        // so hosts such as update.example need no DNS lookup.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets this test's requests end before the stand-in goes away. */
    @After
    public void stopStandIn() {
        // Waits at most 10 seconds, so a hung request cannot block the suite; pumping the looper
        // meanwhile lets posted main-thread work run.
        long end = System.currentTimeMillis() + 10000;
        while (requestsRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        server.stop();
    }

    /**
     * Matches live threads whose class name ends in RequestThread or DownloadThread, whatever
     * package they are in.
     */
    private static boolean requestsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getClass().getName();
            if (t.isAlive() && (name.endsWith(".RequestThread") || name.endsWith(".DownloadThread"))) return true;
        }
        return false;
    }

    /**
     * setAccessible is needed because the fields set this way are private statics.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private void resetStatics() throws Exception {
        setStatic(PelvoBex.class, "instance", null);
        setStatic(PelvoBex.class, "receivers", new HashMap());
        // callbacks is assigned directly because it is visible from this package.
        PelvoBex.callbacks = new ArrayList();
        setStatic(LoginManager.class, "loginManagerInstance", null);
        setStatic(AppUtil.class, "toast", null);
        setStatic(AppUtil.class, "progressDialog", null);
        // The menu service keeps these four flags in static fields, so they are cleared as well.
        for (String flag : new String[] {"started", "menuHidden", "initialized", "menuShown"}) {
            setStatic(com.pelvobex.android.sdk.service.PelvoBexMenuService.class, flag, false);
        }
        // AppUtil is given the test application as its context.
        AppUtil.setAppContext(app);
    }

    /** init as a game does it, with the results of INIT going to the listener given. */
    protected PelvoBex init(OnProcessListener listener) {
        PelvoBex sdk = PelvoBex.getInstance();
        // Uses the same app key the server was created with.
        sdk.init(new PelvoBexInfo(game, APP_ID, StandInServer.DEFAULT_APP_KEY), listener);
        return sdk;
    }

    /** Runs the main looper until the condition holds (requests run on their own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 10 ms for up to 30 seconds, running queued main-looper work before each
        // check, because requests run on their own threads.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails the test instead of hanging.
        fail("timed out waiting");
    }

    /** The next activity the SDK asked to start, created and resumed; null if none. */
    @SuppressWarnings("unchecked")
    protected Activity startNextActivity() throws Exception {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Intents without a component, such as the ACTION_VIEW download link, are not started and
        // give null.
        if (intent == null || intent.getComponent() == null) return null;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume, so the page's views exist when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next service the SDK asked to start, created and started; null if none. */
    @SuppressWarnings("unchecked")
    protected Service startNextService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) return null;
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }
}
