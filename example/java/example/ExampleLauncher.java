/*
 * Runs the example game inside Robolectric as an interactive console session. main runs session as
 * a JUnit test. session restores the saved data folder, runs play, and saves the folder back even
 * when play fails. play reads one command per line and sends it through run, either to the game
 * activity or to the view, dialog, web-page or host helpers, and then calls pump. pump lets queued
 * work finish, starts the activities and services the app asked for, closes finished screens and
 * loads pages. It ends by printing new toasts, dialogs and overlay windows. The screens list and
 * the per-WebView maps are the state these helpers share.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * Runs the example game under Robolectric, the Android host here. It reads commands from standard
 * input (type "help"), starts each activity and service the SDK asks Android to start and prints
 * each screen that opens. The app's data is kept between runs in target/example-state (delete it
 * to start as a new install). The SDK's HTTP goes to the stand-in server given by the JVM's
 * http.proxyHost/http.proxyPort.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    /**
     * Running the class through JUnitCore lets the Robolectric runner build the Android
     * environment first. Each failure's trace goes to standard error, and the exit code is 1 if
     * any test failed.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String HELP = String.join("\n",
            "game calls: init | login | logout | voucher | pay <goodsId> | logo show|hide|corner <1-4> | rotate",
            "            menu | ad <adsId> | player <id> <name> | server <code> <name> | user | callback on|off | finish",
            "screens:    screen | type <viewId> <text> | click <viewId> | tap <text> [nth] | ime <viewId> | item <viewId> <position>",
            "            back | dialog positive|negative|neutral | js <bridgeName> <method> [args...] | submit <field>=<value>",
            "host:       net off|on | touch [<x> <y>] (taps the floating logo, or drags it to x y) | shot <file.png> | wait <ms> | quit");

    private Application app;
    private ExampleGameActivity game;
    /**
     * Activities started through Android, in the order they opened, so the last one is in front.
     * The game activity is never in this list; top falls back to it when the list is empty.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The intent each screen was built from. It is handed back through receiveResult when the
     * screen closes, so the screen below can match it to its request.
     */
    private final Map<ActivityController<? extends Activity>, Intent> startIntents = new HashMap<>();
    /**
     * Keyed by service class name, so a second start of the same class reuses the running
     * controller instead of creating another one.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The last URL handled for each web view, so loadPages fetches a URL only once. Weak keys let
     * views that are gone drop out.
     */
    private final Map<WebView, String> pages = new WeakHashMap<>();
    /**
     * The HTML last fetched for each web view, from which submit reads the form.
     */
    private final Map<WebView, String> htmls = new WeakHashMap<>();
    private Dialog lastDialog;
    /**
     * The active network captured on the first "net" command, so that "net on" can restore it
     * after "net off".
     */
    private NetworkInfo network;
    private int toastCount;
    /**
     * The overlay list as last printed. printNews prints the list again only when it differs from
     * this.
     */
    private String overlayNames = "";

    /** Copies a folder's files into another, as a device keeps an app's data between starts. */
    private static void copyTree(Path from, Path to) throws Exception {
        // A missing source folder, as on a first run with no saved state, copies nothing.
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // For the source folder itself the relative path is empty, so its target is the
                // destination folder.
                Path target = to.resolve(from.relativize(f).toString());
                // Files.walk visits a folder before its contents, so each folder exists before its
                // files are copied in. Files already in the target are overwritten; target files
                // absent from the source are kept.
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The example.state system property overrides the folder; without it the folder
        // target/example-state is used.
        Path state = Paths.get(System.getProperty("example.state", "target/example-state"));
        copyTree(state, app.getDataDir().toPath());
        try {
            play();
        } finally {
            // Copying back in finally keeps the app's data even when a command fails the whole
            // test.
            copyTree(app.getDataDir().toPath(), state);
        }
    }

    private void play() throws Exception {
        // External storage is reported as mounted before the game activity is built, so the SDK
        // sees it from init onwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup takes the activity through create, start and resume, so onCreate's SDK init runs
        // here.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        System.out.println("[host] example game started; type help");
        // Settles init's work and prints its results before the first command is read.
        pump();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        // End of input ends the session just as "quit" does.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if ("quit".equals(line)) break;
            try {
                // The split limit of 3 keeps everything after the second word together. For
                // example, "player 7 Big Name" gives id "7" and name "Big Name".
                run(line.split("\\s+", 3));
            } catch (Exception e) {
                // A failing command is printed and the session goes on; pump still runs
                // afterwards.
                System.out.println("[host] " + e);
            }
            pump();
        }
    }

    private Activity top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).get();
    }

    private void run(String[] words) throws Exception {
        // Missing arguments become empty strings rather than causing an index error.
        String arg1 = words.length > 1 ? words[1] : "", arg2 = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "help": System.out.println(HELP); break;
            case "init": game.init(); break;
            case "login": game.login(); break;
            case "logout": game.logout(); break;
            case "voucher": game.enterVoucherCenter(); break;
            case "pay": game.enterPaymentCenter(arg1); break;
            case "logo":
                if ("show".equals(arg1)) game.showLogoButton();
                else if ("hide".equals(arg1)) game.hiddenLogoButton();
                else game.setLogoCorner(Integer.parseInt(arg2));
                break;
            case "rotate": game.rotate(); break;
            case "menu": game.showMenu(); break;
            case "ad": game.showWindowAds(arg1); break;
            case "player": game.setPlayerInfo(arg1, arg2); break;
            case "server": game.setServerInfo(arg1, arg2); break;
            case "user": System.out.println("[game] " + game.describeUser()); break;
            case "callback": game.setMessageCallBack("on".equals(arg1)); break;
            case "finish": game.finishSdk(); break;
            case "screen": printScreen(top()); break;
            case "type": ((TextView) view(arg1)).setText(arg2); break;
            case "click": view(arg1).performClick(); break;
            // Without a count the first matching text is tapped.
            case "tap": tap(top().getWindow().getDecorView(), arg1, arg2.isEmpty() ? 1 : Integer.parseInt(arg2)); break;
            case "ime": ((TextView) view(arg1)).onEditorAction(EditorInfo.IME_ACTION_DONE); break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) view(arg1);
                int position = Integer.parseInt(arg2);
                // The row view is built from the adapter, and the position is passed as both
                // position and id.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
                break;
            }
            case "back": {
                Activity screen = top();
                // A back press is a down event followed by an up event, both sent to the screen in
                // front.
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "dialog": clickDialog(arg1); break;
            // arg2 holds the method and its arguments. With no arg2 the split gives a single empty
            // word, which callBridge rejects.
            case "js": callBridge(findWebView(top().getWindow().getDecorView()), arg1, arg2.split("\\s+")); break;
            // Rejoins the words that the three-way split separated. For example, "submit a=1 b=2
            // c=3" arrives as "a=1" and "b=2 c=3" and becomes "a=1 b=2 c=3" again.
            case "submit": submit(words.length > 1 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length)) : ""); break;
            case "wait": Thread.sleep(Long.parseLong(arg1)); break;
            case "net": {
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Captured only once, so a later "net off" does not overwrite the saved network
                // with null.
                if (network == null) network = cm.getActiveNetworkInfo();
                // Setting null makes the ConnectivityManager report that there is no active
                // network.
                shadowOf(cm).setActiveNetworkInfo("off".equals(arg1) ? null : network);
                System.out.println("[host] network " + ("off".equals(arg1) ? "off" : "on"));
                break;
            }
            case "touch": touchLogo(arg1, arg2); break;
            case "shot": shot(arg1); break;
            default: System.out.println("[host] unknown command; type help");
        }
    }

    /** Draws the screen in front (or the dialog over it) into a PNG file. */
    private void shot(String file) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is showing is drawn in place of the screen beneath it.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] saved " + file);
    }

    /** Touches the floating logo as a finger does: down and up on it (a tap), or down on it, moved and up at x y (a drag). */
    private void touchLogo(String x, String y) {
        View logo = null;
        // If several overlay image views are shown, the last one in the window list is used.
        for (View v : overlayViews()) if (v instanceof ImageView) logo = v;
        if (logo == null) throw new IllegalStateException("no floating logo shown");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo.getLayoutParams();
        DisplayMetrics dm = logo.getResources().getDisplayMetrics();
        // The touch starts one pixel inside the screen corner that the logo's gravity points to.
        // For example, left and top gives (1, 1); right and bottom on a 1080×1920 display gives
        // (1079, 1919).
        float fromX = (params.gravity & Gravity.LEFT) == Gravity.LEFT ? 1 : dm.widthPixels - 1;
        float fromY = (params.gravity & Gravity.TOP) == Gravity.TOP ? 1 : dm.heightPixels - 1;
        float toX = x.isEmpty() ? fromX : Float.parseFloat(x), toY = y.isEmpty() ? fromY : Float.parseFloat(y);
        long down = SystemClock.uptimeMillis();
        logo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // A move is sent only when a target point is given. Without one, down and up land on the
        // same point and form a tap.
        if (!x.isEmpty()) logo.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, toX, toY, 0));
        // Layout params are read again because handling the touch may have replaced them; the
        // corner printed is the one after the touch.
        params = (WindowManager.LayoutParams) logo.getLayoutParams();
        System.out.println("[window] floating logo at " + ((params.gravity & Gravity.LEFT) == Gravity.LEFT ? "left" : "right")
                + " " + ((params.gravity & Gravity.TOP) == Gravity.TOP ? "top" : "bottom"));
    }

    private View view(String idName) {
        // getIdentifier returns 0 for an unknown id name, and then no lookup is done.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = id == 0 ? null : top().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
        return view;
    }

    /** Clicks the nth view showing the text (or its nearest clickable parent); returns what is left of n. */
    private static int tap(View view, String text, int n) {
        // An invisible view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return n;
        // n counts down only on matching text, in depth-first order. For example, "tap OK 2"
        // passes the first "OK" with n going to 1 and clicks the second when n reaches 0.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && --n == 0) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
            return 0;
        }
        if (view instanceof ViewGroup) {
            // The loop stops as soon as n reaches 0, so at most one view is clicked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && n > 0; i++) n = tap(((ViewGroup) view).getChildAt(i), text, n);
        }
        return n;
    }

    private void clickDialog(String which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) throw new IllegalStateException("no dialog open");
        // Any word other than negative or neutral selects the positive button.
        int button = "negative".equals(which) ? AlertDialog.BUTTON_NEGATIVE
                : "neutral".equals(which) ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_POSITIVE;
        ((AlertDialog) dialog).getButton(button).performClick();
    }

    /** Calls a page's JavaScript bridge as the page's script would. */
    private void callBridge(WebView web, String name, String[] words) throws Exception {
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface(name);
        if (bridge == null) throw new IllegalStateException("no bridge " + name);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (words.length == 1 && words[0].isEmpty()) throw new IllegalArgumentException("js <name> <method> [args]");
        for (Method m : bridge.getClass().getMethods()) {
            // Takes the first public method, inherited ones included, with this name and argument
            // count. All arguments are passed as strings, so invoke throws for a method whose
            // parameters are not strings.
            if (m.getName().equals(words[0]) && m.getParameterCount() == args.length) {
                m.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new IllegalArgumentException("no method " + words[0] + " with " + args.length + " arguments");
    }

    /**
     * Depth-first search; the first web view found is used and later ones are ignored.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a thread of the SDK (a request, a download, a payment) is still at work. */
    private static boolean sdkThreadsRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Compares the thread's class name, not the thread's name. Only threads whose class
            // comes from the listed package prefixes count; a plain Thread running their code is
            // not seen.
            String name = t.getClass().getName();
            if (t.isAlive() && (name.startsWith("com.pelvobex.") || name.startsWith("cn.pp.")
                    || name.startsWith("com.alipay.") || name.startsWith("com.skymobi."))) return true;
        }
        return false;
    }

    /** Lets the SDK's work finish: idles the main looper, starts what it asked for, prints what shows. */
    @SuppressWarnings("unchecked")
    private void pump() throws Exception {
        // A bound of 15 seconds, so a thread that never ends cannot stall the console.
        long end = System.currentTimeMillis() + 15000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            // what a thread posts before it ends is handled by the idle after it ended
            busy = sdkThreadsRunning();
            // Checking before and after the idle makes a thread that ends during the idle still
            // cause one more round, in which whatever it posted is handled.
            shadowOf(Looper.getMainLooper()).idle();
            busy |= sdkThreadsRunning();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                // An implicit intent, such as opening a link, has no component; it is only printed
                // and nothing is started.
                if (intent.getComponent() == null) {
                    System.out.println("[android] view " + intent.getData() + " (" + intent.getAction() + ")");
                    continue;
                }
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                int open = screens.size() - 1;
                while (open >= 0 && (screens.get(open).get().getClass() != cls || screens.get(open).get().isFinishing())) open--;
                // CLEAR_TOP matters only when such a screen exists. Otherwise the new screen is
                // simply pushed on top.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && open >= 0) {
                    // as Android does: the screens above it close; with SINGLE_TOP it takes the intent, else it is made anew
                    for (int i = open + 1; i < screens.size(); i++) screens.get(i).get().finish();
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                        // The screens above are closed first, so the reused screen is in front
                        // when it receives the intent.
                        closeFinishedScreens();
                        screens.get(open).newIntent(intent);
                        System.out.println("[screen] new intent to " + cls.getSimpleName());
                        continue;
                    }
                    // Without SINGLE_TOP the old instance closes too, and a new one is built in
                    // its place.
                    screens.get(open).get().finish();
                    closeFinishedScreens();
                }
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
                screens.add(controller);
                startIntents.put(controller, intent);
                // setup brings the new screen to the resumed state before its views are printed.
                controller.setup();
                System.out.println("[screen] opened " + cls.getSimpleName());
                printScreen(controller.get());
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    // A service is created only on its first start; every start, including the
                    // first, then delivers its intent through startCommand.
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, service);
                    System.out.println("[service] started " + name.substring(name.lastIndexOf('.') + 1));
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                // A stop destroys and forgets the service; a stop for a service that was never
                // started is ignored.
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                    System.out.println("[service] stopped " + intent.getComponent().getShortClassName());
                }
            }
            // Closing a screen counts as activity, so another round runs for whatever its result
            // triggers.
            busy |= closeFinishedScreens();
            // A copy of the list is walked, so a change to the list during the walk cannot upset
            // the loop.
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                busy |= loadPages(screen.get().getWindow().getDecorView());
            }
            // A short pause between rounds while work is still going on.
            if (busy) Thread.sleep(30);
        }
        // New toasts, dialogs and overlays are printed once, after everything has settled or the
        // time bound has passed.
        printNews();
    }

    /** Plays the browser for the SDK's web views: fetches each new page through the stand-in, prints its text. */
    private boolean loadPages(View view) throws Exception {
        boolean loaded = false;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            // Only a URL different from the last one handled is loaded, so loading the same URL
            // twice in a row is not fetched again.
            if (url != null && !url.equals(pages.get(web))) {
                pages.put(web, url);
                loaded = true;
                // javascript: URLs are printed but not fetched or run.
                if (url.startsWith("javascript:")) {
                    System.out.println("[page script] " + url);
                } else {
                    String html = fetch(url, shadowOf(web).getLastAdditionalHttpHeaders());
                    htmls.put(web, html);
                    // Prints the page's visible text: scripts are removed, then tags, then
                    // whitespace is collapsed. For example, "<p>Hi <b>you</b></p>" prints "Hi
                    // you".
                    System.out.println("[page] " + url + "\n  " + html.replaceAll("(?s)<script.*?</script>", " ")
                            .replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
                    WebChromeClient chrome = shadowOf(web).getWebChromeClient();
                    Matcher title = TITLE.matcher(html);
                    // Reproduces a browser's callbacks in order: the title, progress 100, page
                    // started, then page finished. The page's bridge calls run after all of them.
                    if (chrome != null && title.find()) chrome.onReceivedTitle(web, title.group(1).trim());
                    if (chrome != null) chrome.onProgressChanged(web, 100);
                    if (shadowOf(web).getWebViewClient() != null) {
                        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
                        shadowOf(web).getWebViewClient().onPageFinished(web, url);
                    }
                    runBridgeCalls(web, html);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) loaded |= loadPages(((ViewGroup) view).getChildAt(i));
        }
        return loaded;
    }

    private static final Pattern TITLE = Pattern.compile("(?is)<title[^>]*>(.*?)</title>");
    private static final Pattern SCRIPT = Pattern.compile("(?s)<script[^>]*>(.*?)</script>");
    /**
     * Matches calls such as window.app.pay("1", 'x'), giving group 1 "app", group 2 "pay" and
     * group 3 the literal list. Calls with any argument that is not a quoted string do not match
     * and are skipped.
     */
    private static final Pattern CALL = Pattern.compile("(?:window\\.)?(\\w+)\\.(\\w+)\\(((?:\\s*(?:\"[^\"]*\"|'[^']*')\\s*,?)*)\\)");
    /**
     * Group 1 holds a double-quoted literal and group 2 a single-quoted one; exactly one of them
     * is set.
     */
    private static final Pattern LITERAL = Pattern.compile("\"([^\"]*)\"|'([^']*)'");

    /** The page's scripts calling a JavaScript bridge of the web view, as a browser would run them. */
    private void runBridgeCalls(WebView web, String html) throws Exception {
        Matcher script = SCRIPT.matcher(html);
        while (script.find()) {
            Matcher call = CALL.matcher(script.group(1));
            while (call.find()) {
                // Calls on names with no registered interface, such as console.log("x"), are
                // skipped.
                if (shadowOf(web).getJavascriptInterface(call.group(1)) == null) continue;
                List<String> words = new ArrayList<>();
                words.add(call.group(2));
                Matcher literal = LITERAL.matcher(call.group(3));
                while (literal.find()) words.add(literal.group(1) != null ? literal.group(1) : literal.group(2));
                System.out.println("[page script] " + call.group(1) + "." + call.group(2) + "(...)");
                callBridge(web, call.group(1), words.toArray(new String[0]));
            }
        }
    }

    /** Submits the first form of the page in front, with the fields given as name=value. */
    private void submit(String fields) {
        WebView web = findWebView(top().getWindow().getDecorView());
        String html = web == null ? null : htmls.get(web);
        // Only the first form whose action is in double quotes is used.
        Matcher form = html == null ? null : Pattern.compile("(?s)<form[^>]*action=\"([^\"]*)\"[^>]*>(.*?)</form>").matcher(html);
        if (form == null || !form.find()) throw new IllegalStateException("no form on the page");
        Map<String, String> values = new java.util.LinkedHashMap<>();
        // Only inputs with a double-quoted name are read. A value counts only when it comes after
        // the name; &amp; and &quot; in it are decoded.
        Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(form.group(2));
        while (input.find()) values.put(input.group(1), input.group(2) == null ? "" : input.group(2).replace("&amp;", "&").replace("&quot;", "\""));
        for (String pair : fields.split("\\s+")) {
            int eq = pair.indexOf('=');
            // Given fields replace page values or are added after them, in insertion order. Pairs
            // with no "=" or with an empty name are ignored.
            if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        StringBuilder url = new StringBuilder(java.net.URI.create(shadowOf(web).getLastLoadedUrl()).resolve(form.group(1)).toString());
        for (Map.Entry<String, String> v : values.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(java.net.URLEncoder.encode(v.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(java.net.URLEncoder.encode(v.getValue(), StandardCharsets.UTF_8));
        }
        // As in a real WebView, the client may take the URL itself. Otherwise it is loaded, and
        // the next pump fetches and prints it.
        if (shadowOf(web).getWebViewClient() == null || !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.toString())) {
            web.loadUrl(url.toString());
        }
    }

    /**
     * Uses HttpURLConnection, which follows the JVM's http.proxyHost and http.proxyPort settings.
     * Status 400 or above reads the error body. Any failure, including a missing body, returns a
     * message rather than throwing, so a page that failed to load is still printed.
     */
    private static String fetch(String url, Map<String, String> headers) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) for (Map.Entry<String, String> h : headers.entrySet()) connection.setRequestProperty(h.getKey(), h.getValue());
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return "(not loaded: " + e + ")";
        }
    }

    private boolean closeFinishedScreens() {
        boolean closed = false;
        // Walks from the top down, so removing a screen never shifts the indices still to be
        // visited.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            closed = true;
            screens.remove(i);
            controller.pause().stop().destroy();
            int code = shadowOf(activity).getResultCode();
            System.out.println("[screen] closed " + activity.getClass().getSimpleName() + " (result " + code + ")");
            // The result goes to the screen directly below, or to the game when the closed screen
            // was the lowest one.
            Activity below = i > 0 ? screens.get(i - 1).get() : game;
            try {
                // Removing the entry frees the map; the intent is returned as the request that
                // this result answers.
                shadowOf(below).receiveResult(startIntents.remove(controller), code, shadowOf(activity).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: nobody waits for a result
            }
        }
        return closed;
    }

    private void printNews() {
        // Only the latest toast is printed, even if several were shown since the last check.
        if (ShadowToast.shownToastCount() != toastCount) {
            toastCount = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each dialog is printed once, when it is first seen showing.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("[dialog] " + dialog.getClass().getSimpleName());
            printViews(dialog.getWindow().getDecorView(), "  ");
        }
        StringBuilder overlays = new StringBuilder();
        for (View v : overlayViews()) overlays.append(' ').append(v.getClass().getSimpleName());
        if (!overlays.toString().equals(overlayNames)) {
            overlayNames = overlays.toString();
            System.out.println("[window] overlay windows:" + (overlayNames.isEmpty() ? " none" : overlayNames));
        }
    }

    private List<View> overlayViews() {
        List<View> overlays = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // Only windows of type TYPE_APPLICATION_OVERLAY count as overlays; the app's own
            // screen windows are left out.
            if (v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(v);
            }
        }
        return overlays;
    }

    private void printScreen(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ":");
        printViews(activity.getWindow().getDecorView(), "  ");
    }

    private void printViews(View view, String indent) {
        // An invisible view is not printed, and neither is anything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (view.getId() > 0) {
            try {
                // An id with no resource name throws a RuntimeException; the view is then printed
                // without an id.
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // printed without an id
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (view instanceof CompoundButton) text += ((CompoundButton) view).isChecked() ? " [x]" : " [ ]";
        if (view instanceof WebView) text = "page " + shadowOf((WebView) view).getLastLoadedUrl();
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // For a list, the item count replaces any text, for example "3 items".
            text = ((AdapterView<?>) view).getAdapter().getCount() + " items";
        }
        // A view with neither an id nor text is not printed, but its children are still walked.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        // List rows are printed from the adapter, built fresh with getView, rather than from the
        // list's current child views; each row is headed by its item's string form.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "  item " + i + ": " + list.getAdapter().getItem(i));
                printViews(list.getAdapter().getView(i, null, list), indent + "    ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
