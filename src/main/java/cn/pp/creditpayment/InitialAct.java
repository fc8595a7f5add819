/*
 * Entry activity that copies order, phone, merchant and pay-type extras into the global PayStatus
 * and starts a PaymentLoader behind a small loading animation. It also receives result intents,
 * turns their action suffix into a numeric code stored in PPCreditInterface_v1_1.payResult,
 * returns that code through setResult and finishes. The loader's loading and pendingResume flags
 * work with the destroyed and paused fields to decide when onResume reloads.
 */
package cn.pp.creditpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;

import cn.pp.creditpayment.global.PPCreditInterface_v1_1;
import cn.pp.creditpayment.global.PayStatus;
import cn.pp.creditpayment.global.Tools;
import cn.pp.creditpayment.logic.PaymentLoader;

public class InitialAct extends Activity {
	private PaymentLoader loader;
	private boolean destroyed = false;
	private boolean paused = false;

	/**
	 * 处理支付结果Intent，是结果Intent时返回true
	 */
	private boolean handleResultIntent(Intent intent) {
		if (intent != null) {
			String intentAction = intent.getAction();
			// A missing action means an ordinary launch, so onCreate goes on to read the order
			// extras.
			if (intentAction == null) {
				return false;
			} else {
				// A non-null but empty action still returns true, which skips loading without
				// finishing the activity.
				if (!TextUtils.isEmpty(intentAction)) {
					int result;
					// The suffixes match the action strings other screens pass to
					// tools.sendResult. For example, "...intent.action.result.failed" gives -2,
					// and an unknown suffix gives -3.
					if (intentAction
							.endsWith("intent.action.result.success")) {
						result = 1;
					} else if (intentAction
							.endsWith("intent.action.result.cancel")) {
						result = -4;
					} else if (intentAction
							.endsWith("intent.action.result.failed")) {
						result = -2;
					} else {
						result = -3;
					}
					// The code is also kept in the global field, which CreditTopUp reads in
					// onActivityResult.
					PPCreditInterface_v1_1.payResult = result;
					setResult(result, intent);
					finish();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Tools.getResource(InitialAct.this,
				"pp_loading_process_dialog_anim", 2)); // 动画布局
		getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		loader = new PaymentLoader(this);
		// 判断是否是支付结果Intent
		if (!handleResultIntent(getIntent())) {
			// A restored instance only reads its destroyed flag and never calls load again.
			if (savedInstanceState != null) { // 恢复界面被销毁前保存的销毁状态
				destroyed = savedInstanceState.getBoolean(
						"isDestroy", false);
			} else {
				Bundle bundle = getIntent().getExtras();
				// With no extras, nothing is copied into PayStatus and the loader is never
				// started.
				if (bundle != null) {
					PayStatus.ordersText = bundle
							.getString("pp_bundle_orders"); // 订单号
					PayStatus.phone = bundle.getString("pp_bundle_phone"); // 客户号码
					PayStatus.merchantId = bundle
							.getString("pp_bundle_merchant_id"); // 商户号
					PayStatus.submerchantId = bundle
							.getString("pp_bundle_submer_id"); // 子商户号
					PayStatus.payType = bundle
							.getInt("pp_bundle_pay_type");// 支付方式
					loader.load();
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleResultIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader.loading) {
			loader.loading = false;
		}
		// release is skipped while the merchant id is empty.
		if (!PayStatus.merchantId.equals("")) {
			loader.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isDestroy", true);
		// loading is forced true before saving, so a recreated instance restores true here, and
		// the restore default is also true.
		loader.loading = true;
		outState.putBoolean("isLoading", loader.loading);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// ********** 恢复实体状态 **********
		loader.loading = savedInstanceState.getBoolean(
				"isLoading", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused) {
			loader.loading = true;
		}
		// A reload needs a pending resume, loading set and no prior destruction. Since a restored
		// instance reads destroyed as true, it never reloads.
		if (loader.pendingResume) {
			if (loader.loading) {
				if (!destroyed) {
					if (loader.dialog != null && loader.dialog.isShowing()) {
						loader.dialog.dismiss();
					}
					// pendingResume is cleared before reload so later resumes do not reload again.
					loader.pendingResume = false;
					loader.reload();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Back is not passed to super.onKeyDown, so the default back handling that call would
			// begin does not run on this loading screen.
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
