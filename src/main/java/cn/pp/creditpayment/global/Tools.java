/*
 * Shared helpers for the payment pages. A static form-POST helper reaches the payment server on a
 * worker thread and returns the parsed JSON reply through a Handler. Instance helpers handle
 * titles, yuan-to-fen conversion, phone checks, a reusable message dialog and sending the result
 * back to the entry page. An instance is bound to one Activity. The cancelable and touchOutside
 * flags from setupDialog reach the message dialog only when init builds it, so they must be set
 * before init or before the first showMessage.
 */
package cn.pp.creditpayment.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 支付页面的公共工具
 */
public class Tools {
	private Activity activity;
	private AlertDialog messageDialog;
	/**
	 * Remembered settings that init applies; by default the dialog is cancelable but is not closed
	 * by a touch outside it.
	 */
	private boolean cancelable = true, touchOutside = false;

	public Tools(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 按名称取资源ID，类型：1 id，2 layout，3 string，4 drawable
	 */
	public static int getResource(Context context, String name, int type) {
		// type is 1-based, so a value outside 1..4 throws ArrayIndexOutOfBoundsException;
		// getIdentifier returns 0 when no resource of that name and type exists.
		String[] types = { "id", "layout", "string", "drawable" };
		return context.getResources().getIdentifier(name, types[type - 1],
				context.getPackageName());
	}

	/**
	 * 在子线程中向支付服务器提交参数（名称、值交替），应答（失败时为null）以 what 发给 handler；
	 * 只注册 http 连接，不加载与系统自带旧版 org.apache.http 冲突的 SSL 类
	 */
	public static void request(final String path, final Handler handler,
			final int what, final String... params) {
		new Thread() {
			public void run() {
				JSONObject json = null;
				// baseUrl must end with the 25-character path "/FS/credit/mobileCheck.do". With
				// the default value, cutting 25 characters leaves the server root, and path is
				// appended to it, e.g. "/FS/credit/pay.do".
				String url = PayStatus.baseUrl.substring(0,
						PayStatus.baseUrl.length() - 25) + path;
				try {
					// Only the http scheme is registered, so an https URL fails here and is
					// reported as a null reply; useSystemProperties picks up JVM settings such as
					// proxies.
					CloseableHttpClient client = HttpClientBuilder.create()
							.useSystemProperties()
							.setConnectionManager(new BasicHttpClientConnectionManager(
									RegistryBuilder.<ConnectionSocketFactory> create()
											.register("http", PlainConnectionSocketFactory.getSocketFactory())
											.build())).build();
					try {
						HttpPost post = new HttpPost(url);
						ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
						// params alternate name and value. A trailing name without a value is
						// dropped and a null value is sent as an empty string, e.g. ("phone",
						// null, "debt") posts only "phone=".
						for (int i = 0; i + 1 < params.length; i += 2) {
							pairs.add(new BasicNameValuePair(params[i],
									params[i + 1] == null ? "" : params[i + 1]));
						}
						post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
						json = new JSONObject(EntityUtils.toString(client
								.execute(post).getEntity(), "UTF-8"));
					} finally {
						// Runs even when execute or JSON parsing throws, so the client is closed
						// on every path through the try.
						client.close();
					}
				} catch (Exception e) {
					// Any failure (connection, non-JSON body, encoding) becomes a null obj, which
					// every caller here treats as a network error.
					json = null;
				}
				// Sent after both success and caught failure, so the handler's thread receives the
				// reply, or null, under the caller's what code.
				handler.obtainMessage(what, json).sendToTarget();
			}
		}.start();
	}

	/**
	 * 把支付结果发回等待结果的入口页面
	 */
	public void sendResult(String action, String message) {
		Intent intent = new Intent(activity, PayStatus.entry);
		intent.setAction(action);
		intent.putExtra("pp_result_message", message);
		// CLEAR_TOP with SINGLE_TOP returns to the existing entry activity, finishing the payment
		// pages above it and delivering this intent as a new intent instead of creating another
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 校验手机号码，合格返回0，否则返回 errorCode
	 */
	public int checkPhone(String phone, int errorCode) {
		// Accepts exactly 11 digits starting with 1. A 10-digit number, one starting with another
		// digit, or null yields errorCode.
		return phone != null && phone.matches("1\\d{10}") ? 0 : errorCode;
	}

	/**
	 * 元转换为分（负数为欠款）
	 */
	public String formatAmount(String amount) {
		// Moves the decimal point two places without rounding: "12.5" gives "1250", "-3.01" gives
		// "-301", "0.005" gives "0.5". An empty or non-numeric string throws
		// NumberFormatException.
		return new BigDecimal(amount.trim()).movePointRight(2)
				.toPlainString();
	}

	/**
	 * 设置提示框：能否取消、点击外部能否关闭
	 */
	public void setupDialog(Dialog dialog, boolean cancelable,
			boolean touchOutside) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
			dialog.setCanceledOnTouchOutside(touchOutside);
		}
		// Stored even when dialog is null so a later init applies them to the message dialog; an
		// already built message dialog is not changed by this call.
		this.cancelable = cancelable;
		this.touchOutside = touchOutside;
	}

	public void setupDialogWindow(Dialog dialog, boolean cancelable,
			boolean touchOutside, boolean init) {
		setupDialog(dialog, cancelable, touchOutside);
		// init rebuilds the message dialog, so passing true applies the new flags at once;
		// otherwise they wait for the next init.
		if (init) {
			init();
		}
	}

	/**
	 * 页面标题显示本次支付金额
	 */
	public void setupWindow(CheckPhoneMessage message, boolean showAmount,
			boolean showPhone, boolean showTitle) {
		if (showTitle) {
			activity.setTitle("PP信用支付"
					+ (showAmount ? " " + message.getAmount() + "元" : "")
					+ (showPhone ? " " + message.getPhone() : ""));
		}
	}

	/**
	 * Same title format as setupWindow, but the amount is the response's payAmount and the phone
	 * comes from the request.
	 */
	public void bindMessages(CheckPhoneMessage request,
			CheckPhoneMessage response, boolean showAmount, boolean showPhone,
			boolean showTitle) {
		if (showTitle) {
			activity.setTitle("PP信用支付"
					+ (showAmount ? " " + response.getPayAmount() + "元" : "")
					+ (showPhone ? " " + request.getPhone() : ""));
		}
	}

	/**
	 * 初始化提示框
	 */
	public void init() {
		// Each call replaces the previous dialog with a new one; its 确定 button has no listener, so
		// it only closes the dialog.
		messageDialog = new AlertDialog.Builder(activity).setPositiveButton(
				"确定", null).create();
		messageDialog.setCancelable(cancelable);
		messageDialog.setCanceledOnTouchOutside(touchOutside);
	}

	/**
	 * 关闭弹框，需要时把结果发回入口（-4 取消，其它为失败）
	 */
	public void dismissDialog(Dialog dialog, boolean sendResult, int result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (sendResult) {
			// -4 is the cancel code in PPCreditInterface_v1_1; every other result is sent as
			// failed, always with the same message text.
			sendResult(result == -4 ? "intent.action.result.cancel"
					: "intent.action.result.failed", "用户退出支付");
		}
	}

	/**
	 * 关闭正在显示的弹框，提示信息
	 */
	public void showMessage(Dialog dialog, String message) {
		showMessageWithListener(dialog, message, null);
	}

	public void showMessageWithListener(Dialog dialog, String message,
			DialogInterface.OnDismissListener listener) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Built lazily, so flags set through setupDialog before the first message are honored.
		if (messageDialog == null) {
			init();
		}
		messageDialog.setMessage(message);
		// Replaces any earlier listener, and null clears it, so a listener from a previous message
		// does not fire for this one.
		messageDialog.setOnDismissListener(listener);
		messageDialog.show();
	}
}
