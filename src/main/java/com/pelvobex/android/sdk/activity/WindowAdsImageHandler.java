/*
 * Handles -9999 messages that carry a local image path. It decodes the file and fits the ad image
 * to the activity's adHeight while keeping its aspect ratio. It then sets the window drawables and
 * attaches the click listener. When no bitmap results, it sends 105 to netHelper instead. Progress
 * is dismissed on both paths, and other message codes are ignored.
 */
package com.pelvobex.android.sdk.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 下载图片后回调Handler
 * 
 */

final class WindowAdsImageHandler extends Handler {
	final PelvoBexWindowAdsActivity windowAdsActivity;

	WindowAdsImageHandler(PelvoBexWindowAdsActivity activity) {
		this.windowAdsActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap mapImg = null;
		if (-9999 == msg.what) {
			String path = msg.obj.toString();
			// An empty path skips decoding and leads to the 105 branch.
			if (null != path && path.length() > 0) {
				File imgFile = new File(path);

				if (imgFile.exists()) {
					FileInputStream fis = null;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					opts.inDither = false;
					// Purgeable, shareable input lets the system reclaim the decoded pixel memory.
					// inTempStorage gives the decoder a 32 KB scratch buffer.
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inTempStorage = new byte[32 * 1024];
					try {
						// A missing file is only logged and fis stays null.
						fis = new FileInputStream(imgFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					if (fis != null) {
						try {
							// If the file is missing or decoding fails, mapImg stays null and the
							// ad fails as on 105.
							mapImg = BitmapFactory.decodeFileDescriptor(
									fis.getFD(), null, opts);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								// The stream is closed whether or not decoding threw.
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			if (null != mapImg) {
				int mapH = mapImg.getHeight();
				int mapW = mapImg.getWidth();
				ViewGroup.LayoutParams params = windowAdsActivity.adImage
						.getLayoutParams();
				// Multiplying before dividing keeps integer precision. For example, a 600x300
				// image with adHeight 150 gives a width of 600*150/300 = 300.
				params.width = (mapW * windowAdsActivity.adHeight) / mapH;
				params.height = windowAdsActivity.adHeight;
				windowAdsActivity.adImage.setImageDrawable(new BitmapDrawable(
						mapImg));
				windowAdsActivity
						.setWindowDrawables(AppUtil
								.getViewIdByName("pelvobex_bgdialog_window_ads"),
								AppUtil.getViewIdByName("pelvobex_btn_close_window_ads"));
				// The listener is attached only after a successful decode, so an ad with no image
				// cannot be clicked.
				windowAdsActivity.adImage
						.setOnClickListener(new WindowAdsCloseListener(this));
			} else {
				DialogHelper.sendMessage(windowAdsActivity.netHelper, 105);
			}

			// Runs after either branch, so progress is dismissed on success and on failure.
			AppUtil.dismissProgress();
		}
	}
}
