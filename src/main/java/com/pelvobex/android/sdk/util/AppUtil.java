/*
 * Gathers app-wide Android helpers that share static state: the application Context stored by
 * setAppContext, one reusable progress dialog, one reusable Toast and a cached screen size. Nearly
 * every method reads the stored Context, so setAppContext must run first or those methods throw on
 * a null Context. Other helpers build alert dialogs, look up resource ids by name, read package
 * version data and the Wi-Fi MAC address. Still others send broadcasts carrying an "APPAAME_CODE"
 * extra and often a "key_type" int.
 */
package com.pelvobex.android.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.PelvoBexNavigator;
import com.pelvobex.android.sdk.model.LoginManager;

import java.io.File;

public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();
    private static Context appContext;
    private static int debugFlag = StringUtils.getDebugFlag();
    /**
     * This is the single shared progress dialog. getProgressDialog creates it lazily and
     * dismissProgress resets it to null, so it stays bound to the Context it was first created
     * with until then.
     */
    private static ProgressDialog progressDialog;
    private static Toast toast;
    private static float scale = -1;
    /**
     * Filled on the first getScreenSize call and never refreshed afterwards.
     */
    private static int[] screenSize = null;
    private static Paint paint = null;

    /**
     * Dialogs built here cannot be cancelled with Back or an outside touch, so each needs a button
     * to close. An empty message leaves the body out.
     */
    private static AlertDialog.Builder createDialogBuilder(Context context, final String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setTitle(title).setCancelable(false);
        if (StringUtils.isNotEmpty(message)) dialogBuilder.setMessage(message);
        return dialogBuilder;
    }

    /**
     * Clearing the field after dismiss makes the next showProgress create a new dialog on the
     * Context it is given.
     */
    public static void dismissProgress() {
        try {
            if (StringUtils.isNotNull(progressDialog)) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getString(int resId) {
        return getAppContext().getString(resId);
    }

    /**
     * Prefers the app's external cache directory when external storage is mounted and writable. If
     * storage is unavailable or that directory is null, it uses the internal cache directory. The
     * result always ends with a separator, so callers append file names directly, as in "<cache>/"
     * + "a.png".
     */
    public static String getCacheDirPath() {
        String cacheDir = null;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()) && android.os.Environment.getExternalStorageDirectory().canWrite()) {
            File externalCacheDir = getAppContext().getExternalCacheDir();
            if (externalCacheDir != null) cacheDir = externalCacheDir.getAbsolutePath().concat(File.separator);
        }
        if (StringUtils.isEmpty(cacheDir)) cacheDir = appContext.getCacheDir().getPath().concat(File.separator);
        return cacheDir;
    }

    private static ProgressDialog getProgressDialog(Context context) {
        // ProgressDialog.show both creates and displays the dialog, with empty title and message,
        // not indeterminate and cancelable. showProgress then reconfigures it.
        if (progressDialog == null) progressDialog = ProgressDialog.show(context, "", "", false, true);
        return progressDialog;
    }

    /**
     * 根据资源名称获得dimen id
     *
     * @param name 资源名称
     */
    public static int getDimenIdByName(String name) {
        // Resolves the name within the app's own package through StringUtils.getResId with type
        // "dimen". The anim and raw lookups do the same with their own type names.
        return StringUtils.getResId(appContext, getAppContext().getPackageName(), name, "dimen");
    }

    public static int getViewIdByName(String name) {
        return StringUtils.getViewId(appContext, getAppContext().getPackageName(), name);
    }

    public static int getLayoutIdByName(String name) {
        return StringUtils.getLayoutId(appContext, getAppContext().getPackageName(), name);
    }

    public static int getStringIdByName(String name) {
        return StringUtils.getStringId(appContext, getAppContext().getPackageName(), name);
    }

    public static int getDrawableIdByName(String name) {
        return StringUtils.getDrawableId(appContext, getAppContext().getPackageName(), name);
    }

    /**
     * 获取屏幕相关的宽度和高度
     *
     * @return 索引值0位屏幕宽，索引值1位屏幕高
     */
    public static int[] getScreenSize() {
        // Callers get the cached array itself, so writing into it changes what later calls see.
        // The values reflect the display metrics at the first call.
        if (screenSize == null) {
            screenSize = new int[2];
            Context context = getAppContext();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        }
        return screenSize;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return getScreenSize()[0];
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return getScreenSize()[1];
    }

    public static void showTwoButtonDialog(Context context, String title, String message, int positiveResId, DialogInterface.OnClickListener listener1,
            int negativeResId, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder dialogBuilder = createDialogBuilder(context, title, message);
        dialogBuilder.setPositiveButton(positiveResId, listener1);
        dialogBuilder.setNegativeButton(negativeResId, listener2);
        dialogBuilder.create().show();
    }

    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = createDialogBuilder(context, title, message);
        // A null listener is replaced by a DefaultDialogClickListener, so the OK button always has
        // a handler.
        if (listener == null) dialogBuilder.setPositiveButton(android.R.string.ok, new DefaultDialogClickListener());
        else dialogBuilder.setPositiveButton(android.R.string.ok, listener);

        dialogBuilder.create().show();
    }

    /**
     * Reuses the shared dialog: it is dismissed, given the new title, message and cancelable flag,
     * then shown again. If any step throws, the dialog is discarded and the loop runs once more
     * with a freshly created one. A second failure ends the loop, and a null context skips
     * everything.
     */
    public static void showProgress(Context context, String title, String message, boolean onTouchDismiss) {
        boolean isFirst = true;
        while (StringUtils.isNotNull(context)) {
            try {
                AppUtil.getProgressDialog(context).dismiss();
                AppUtil.getProgressDialog(context).setTitle(title);
                AppUtil.getProgressDialog(context).setMessage(message);
                AppUtil.getProgressDialog(context).setIndeterminate(false);
                AppUtil.getProgressDialog(context).setCancelable(onTouchDismiss);
                AppUtil.getProgressDialog(context).show();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.dismissProgress();
                progressDialog = null;
                // 失败时重建对话框再试一次
                if (isFirst) {
                    isFirst = false;
                    continue;
                }
            }
            break;
        }
    }

    public static void showProgressMessage(final Context context, final int messageResId) {
        String title = "";
        // The title is empty and the user may cancel the dialog.
        showProgress(context, title, context.getString(messageResId), true);
    }

    private static void showFormattedToast(int duration, int resId, Object... args) {
        try {
            // getString formats the resource with args. A missing id or mismatched arguments
            // throw, the exception is printed and no toast appears.
            showToast(duration, getAppContext().getString(resId, args));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortToast(int resId, Object... args) {
        showFormattedToast(Toast.LENGTH_SHORT, resId, args);
    }

    public static void showLongToast(int resId, Object... args) {
        showFormattedToast(Toast.LENGTH_LONG, resId, args);
    }

    private static void showToast(int duration, CharSequence message) {
        try {
            // The Toast is built once on the application Context with empty text. Each call
            // replaces its text and duration, so a new message reuses the same Toast instead of
            // creating another.
            if (toast == null) toast = Toast.makeText(getAppContext(), "", Toast.LENGTH_SHORT);

            Toast toast = AppUtil.toast;
            if (StringUtils.isNotNull(toast)) {
                toast.setText(message);
                toast.setDuration(duration);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShortToast(CharSequence message) {
        showToast(Toast.LENGTH_SHORT, message);
    }

    public static void showLongToast(CharSequence message) {
        showToast(Toast.LENGTH_LONG, message);
    }

    public static final void setViewsVisibility(Activity activity, int visibility, int... resIds) {
        for (final int resId : resIds) {
            View view = activity.findViewById(resId);
            if (StringUtils.isNotNull(view)) view.setVisibility(visibility);
        }
    }

    public static final void setClickListeners(Activity activity, View.OnClickListener listener, int... resIds) {
        // Returns at once when the listener is null or no ids are given. Ids that match no view
        // are skipped, as in setViewsVisibility.
        if (!StringUtils.isNotNull(listener) || !StringUtils.isNotEmpty(resIds)) return;

        for (final int resId : resIds) {
            View view = activity.findViewById(resId);
            if (StringUtils.isNotNull(view)) view.setOnClickListener(listener);
        }
    }

    public static final void sendBundleBroadcast(String action, Context context, final Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The code is set before putExtras, so an "APPAAME_CODE" entry inside data overrides the 3
        // written here.
        intent.putExtra("APPAAME_CODE", 3);
        intent.putExtras(data);
        context.sendBroadcast(intent);
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static final void sendTypedBundleBroadcast(String action, final int key, Context context, Bundle data) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("APPAAME_CODE", 37);

        // Writes "key_type" into the caller's own Bundle, so the caller still sees that entry
        // afterwards.
        data.putInt("key_type", key);

        intent.putExtras(data);
        context.sendBroadcast(intent);
    }

    public static void sendCodeBroadcast(String action, int code, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("APPAAME_CODE", code);
        context.sendBroadcast(intent);
    }

    public static void sendTypedBroadcast(String action, int code, int key, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("APPAAME_CODE", code);

        Bundle bundle = new Bundle();
        bundle.putInt("key_type", key);
        intent.putExtras(bundle);

        context.sendBroadcast(intent);
    }

    /**
     * Flags "flag_menu" and "flag_manual_menu" go to the action built from the package name plus
     * "_APPAAME_ACTION_MESSAGE_POSTFIX", with code 36 when state is true and 35 otherwise. Any
     * other flag is used as the action itself and always gets code 35. Example: flag "flag_menu",
     * state true and menuId 4 send code 36 with key_type 4. The close-menu broadcast for the flag
     * follows in every case.
     */
    public static void sendMenuFlagBroadcast(boolean state, int menuId, Context context, String flag) {
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            if (state)
                sendTypedBroadcast(PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), 36, menuId, context);
            else sendTypedBroadcast(PelvoBex.getPackageName().concat("_APPAAME_ACTION_MESSAGE_POSTFIX"), 35, menuId, context);
        } else sendTypedBroadcast(flag, 35, menuId, context);
        PelvoBexNavigator.sendCloseMenuBroadcast(context, flag);
    }

    /**
     * Falls back to an empty string when the package lookup throws. getVersionCode falls back to 0
     * the same way.
     */
    public static String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 根据资源名称获得 anim id
     *
     * @param name 资源名称
     */
    public static int getAnimIdByName(String name) {
        return StringUtils.getResId(appContext, getAppContext().getPackageName(), name, "anim");
    }

    public static int getRawIdByName(String name) {
        return StringUtils.getResId(appContext, getAppContext().getPackageName(), name, "raw");
    }

    /**
     * Returns an empty string if the Wi-Fi lookup throws, and otherwise whatever WifiInfo reports.
     * The value is logged at warning level only when LoginManager allows logging.
     */
    public static String getMacAddress() {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String logInfo = "wifi mac: " + mac;
        if (LoginManager.getInstance().isShowLog()) Log.w(TAG, logInfo);

        return mac;
    }
}
