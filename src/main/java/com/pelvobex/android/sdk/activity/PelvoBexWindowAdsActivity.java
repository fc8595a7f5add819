/*
 * Shows a pop-up ad window. onCreate reads the ad id, sizes the ad area as screen size minus
 * margins, then calls initViews, which hides the window and close button and creates the ad
 * request with WindowAdsRequestCallback. downloadImage fetches an image on a DownloadThread that
 * reports to the WindowAdsImageHandler kept in handler, and setWindowDrawables makes views visible
 * again. Leaving goes through closeWindowAds, which may open the ad link, or through the close
 * button, which broadcasts code 11 and finishes with RESULT_OK.
 */
package com.pelvobex.android.sdk.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.model.Banner;
import com.pelvobex.android.sdk.network.AccountPresenter;
import com.pelvobex.android.sdk.network.GetRequest;
import com.pelvobex.android.sdk.util.AppUtil;
import com.pelvobex.android.sdk.util.DialogHelper;
import com.pelvobex.android.sdk.util.DownloadThread;
import com.pelvobex.android.sdk.util.RequestParams;
import com.pelvobex.android.sdk.util.StringUtils;

public class PelvoBexWindowAdsActivity extends PelvoBexBaseActivity implements
        View.OnClickListener {

	public static final String TAG = PelvoBexWindowAdsActivity.class
            .getSimpleName();

    RelativeLayout dialogLayout;

    ImageView adImage;

    ImageButton closeButton;

    // 打开广告链接, 关闭广告
    static void closeWindowAds(PelvoBexWindowAdsActivity activity) {
        // adInfo must already be set, because a null adInfo throws here. Only a non-empty linkUrl
        // launches an ACTION_VIEW intent, and the activity finishes in either case.
        if (StringUtils.isNotEmpty(activity.adInfo.linkUrl)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(activity.adInfo.linkUrl));
            activity.startActivity(intent);
        }
        activity.finish();
    }

    // 下载广告图片
    static void downloadImage(PelvoBexWindowAdsActivity activity, String imageUrl) {
        // A null or empty URL starts no thread and leaves the views as they are.
        if (imageUrl != null && imageUrl.length() > 0) {
            new DownloadThread(imageUrl, activity.handler, "", true).start();
        }
    }

    // 图片就绪后显示广告窗口和关闭按钮
    final void setWindowDrawables(int... ids) {
        // Takes resolved view ids, not names, and sets each one to VISIBLE, undoing the GONE state
        // applied in initViews.
        AppUtil.setViewsVisibility(this, View.VISIBLE, ids);
    }

    @Override
    protected final void initViews() {
        dialogLayout = (RelativeLayout) findViewByName("pelvobex_bgdialog_window_ads");
        adImage = (ImageView) findViewByName("pelvobex_image__window_ads");
        closeButton = (ImageButton) findViewByName("pelvobex_btn_close_window_ads");
        AppUtil.setClickListeners(this, this,
                new int[] {
                		AppUtil.getViewIdByName("pelvobex_btn_close_window_ads")});
        // The window background and close button start GONE, so nothing is shown until
        // setWindowDrawables turns them back on.
        AppUtil.setViewsVisibility(this, View.GONE,
                new int[] {
                		AppUtil.getViewIdByName("pelvobex_bgdialog_window_ads"),
                		AppUtil.getViewIdByName("pelvobex_btn_close_window_ads")});
        // Code 104 is sent to netHelper before the ad request object is created.
        DialogHelper.sendMessage(netHelper, 104);
        // adId has to be read in onCreate before this point, because it goes into the ad
        // parameters. If the intent had no extra, the request is built with "".
        new GetRequest(
        		"http://adapi.example/adreq.php",
                RequestParams.buildAdParams(adId, 0, 0),
                RequestParams.buildQueryString(),new WindowAdsRequestCallback(this),
                (byte) 0);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; only a click on the close button's id continues
        // into the close handling.
        super.onClick(v);
        if (AppUtil.getViewIdByName("pelvobex_btn_close_window_ads") == v
                .getId()) { // 关闭
            // 发送广播，通知广告窗口关闭
            AppUtil.sendCodeBroadcast(PelvoBex.getPackageName()
                    .concat("_APPAAME_ACTION_MESSAGE_POSTFIX"),
                    11, this);
            // RESULT_OK is set before finish() so the starting activity receives it.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Filled from the "ads_id" intent extra; it stays "" when that extra is missing.
     */
    String adId = "";

    int heightMargin = 0;

    int widthMargin = 0;

    int adWidth;

    int adHeight;

    Banner adInfo;

    Resources resources;

    /**
     * Both helpers are built during field initialisation, before onCreate runs, so initViews can
     * already post to netHelper.
     */
    AccountPresenter netHelper = new AccountPresenter(this,new WindowAdsHandlerCallback(this));
    Handler handler=new WindowAdsImageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(AppUtil.getLayoutIdByName("pelvobex_act_window_ads"));
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("ads_id")) {
            adId = intent.getStringExtra("ads_id");
        }
        resources = getResources();
        // Example in landscape, with a 20 px pelvobex_margin_windowads and a 1280x720 screen: both
        // margins are 40, so adWidth is 1240 and adHeight is 680.
        if (PelvoBex.SCREEN_ORIENTATION_LANDSCAPE == screenOrientation || PelvoBex.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == screenOrientation) {
            widthMargin = heightMargin = resources
                    .getDimensionPixelOffset(AppUtil
                            .getDimenIdByName("pelvobex_margin_windowads")) * 2;
            adWidth = AppUtil.getScreenWidth() - widthMargin;
            adHeight = AppUtil.getScreenHeight() - heightMargin;
        } else {
            // Otherwise the width margin uses the separate pelvobex_margin_left_windowads_land
            // dimension, and the screen axes are swapped. For example, a screen height of 720 with
            // a 30 px land margin gives adWidth 720 - 60 = 660, and adHeight comes from the screen
            // width.
            heightMargin = resources
                    .getDimensionPixelOffset(AppUtil
                            .getDimenIdByName("pelvobex_margin_windowads")) * 2;
            widthMargin = resources
                    .getDimensionPixelOffset(AppUtil
                            .getDimenIdByName("pelvobex_margin_left_windowads_land")) * 2;
            adWidth = AppUtil.getScreenHeight() - widthMargin;
            adHeight = AppUtil.getScreenWidth() - heightMargin;
        }
        // initViews runs last because it needs the content view inflated and adId already read.
        initViews();
    }

}
