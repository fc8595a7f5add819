/*
 * Connects a host activity to the SDK singleton and prints every result the SDK reports. onCreate
 * calls init, which registers the app id and key and attaches the shared message listener. Each
 * public method forwards one game call to the SDK. Calls that report back get a new
 * PrintingListener named after the call, so each asynchronous result is printed to standard output
 * under that name.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.extra.PelvoBexInfo;
import com.pelvobex.android.sdk.extra.PelvoBexUserInfo;
import com.pelvobex.android.sdk.listener.OnProcessListener;

/**
 * The example game: the host's part only. It initialises the SDK and offers the game's calls;
 * every result an OnProcessListener receives is printed.
 */
public class ExampleGameActivity extends Activity {
    public static final String APP_ID = "10086";
    /** The app key the stand-in server serves by default. */
    public static final String APP_KEY = "pelvobexdemokey1";

    /**
     * All forwarding methods share this one SDK instance, fetched when the activity object is
     * constructed, before onCreate runs init.
     */
    private final PelvoBex sdk = PelvoBex.getInstance();

    /** Prints the results of one kind of call. */
    static final class PrintingListener implements OnProcessListener {
        private final String call;

        PrintingListener(String call) {
            this.call = call;
        }

        @Override
        public void finishProcess(int resultCode, Bundle bundle) {
            // Builds one line per result. For example, call "login" with code 1 and a bundle
            // holding a=b prints "[game] login -> code 1, a=b". With a null bundle only the code
            // is printed.
            StringBuilder sb = new StringBuilder("[game] ").append(call).append(" -> code ").append(resultCode);
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    // The APPAAME_CODE key is skipped. Every other key is printed with its value's
                    // string form, in the bundle's own key order.
                    if (!"APPAAME_CODE".equals(key)) sb.append(", ").append(key).append('=').append(bundle.get(key));
                }
            }
            System.out.println(sb);
        }
    }

    /**
     * One shared instance, so that setMessageCallBack(false) removes the same listener object that
     * init and setMessageCallBack(true) registered.
     */
    private final OnProcessListener messages = new PrintingListener("message");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        // Runs on each "init" command as well as in onCreate, so the message listener is
        // registered again every time.
        sdk.init(new PelvoBexInfo(this, APP_ID, APP_KEY), new PrintingListener("init"));
        sdk.setMessageCallBack(messages);
    }

    public void login() {
        sdk.login(this, new PrintingListener("login"));
    }

    public void logout() {
        sdk.logout(this, new PrintingListener("logout"));
    }

    public void enterVoucherCenter() {
        sdk.enterVoucherCenter(this, new PrintingListener("voucher"));
    }

    public void enterPaymentCenter(String goodsId) {
        sdk.enterPaymentCenter(this, goodsId, new PrintingListener("payment"));
    }

    public void showLogoButton() {
        sdk.showLogoButton(this);
    }

    public void hiddenLogoButton() {
        sdk.hiddenLogoButton(this);
    }

    public void setLogoCorner(int corner) {
        sdk.setLogoButtonInitDuckPosition(corner);
    }

    public void rotate() {
        sdk.notifyMenuScreenOrientationChange(this);
    }

    public void showMenu() {
        sdk.showMenu(this);
    }

    public void showWindowAds(String adsId) {
        sdk.showWindowAds(adsId, this);
    }

    public void setPlayerInfo(String id, String name) {
        sdk.setPlayerInfo(id, name);
    }

    public void setServerInfo(String code, String name) {
        sdk.setServerInfo(code, name);
    }

    public void setMessageCallBack(boolean on) {
        // The same listener object is added or removed, so switching off and back on never leaves
        // two different printing listeners behind.
        if (on) sdk.setMessageCallBack(messages);
        else sdk.removeMessageCallBack(messages);
    }

    public String describeUser() {
        PelvoBexUserInfo user = sdk.getUserInfo();
        // When getUserInfo returns null, only the login state and the version are printed.
        // Otherwise the user's id, nickname and token are added.
        return "logged in: " + sdk.isLogined() + ", version " + sdk.getVersion()
                + (user == null ? "" : ", user " + user.getUserId() + " \"" + user.getNickname() + "\" token " + user.getToken());
    }

    public void finishSdk() {
        sdk.finish(this);
    }
}
