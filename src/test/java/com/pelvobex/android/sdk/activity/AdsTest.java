/*
 * These Robolectric tests cover the window-ad screen. `showAd` initialises the SDK, asks it to
 * show an ad by id over a plain host activity and builds the ad activity that starts. The ad
 * request, the image fetch and the click report all go to the inherited `server`. The close button
 * becomes visible only once an ad has loaded, so `shownAd` waits on it as the ready signal.
 * Closing sends message 11 to the game. A click, an unknown ad or a missing image sends nothing.
 */
package com.pelvobex.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelvobex.android.sdk.PelvoBex;
import com.pelvobex.android.sdk.R;
import com.pelvobex.android.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends SdkTestSupport {

    /**
     * Game messages; an empty list shows that a click or a failure sends the game nothing.
     */
    private final Results messages = new Results();

    private PelvoBexWindowAdsActivity showAd(String id) throws Exception {
        init(new Results()).setMessageCallBack(messages);
        // The plain activity only gives `showWindowAds` something to start the ad screen from.
        PelvoBex.getInstance().showWindowAds(id, Robolectric.buildActivity(Activity.class).setup().get());
        return (PelvoBexWindowAdsActivity) startNextActivity();
    }

    private PelvoBexWindowAdsActivity shownAd() throws Exception {
        PelvoBexWindowAdsActivity ad = showAd("1001");
        waitFor(() -> ad.closeButton.getVisibility() == View.VISIBLE);
        return ad;
    }

    @Test
    public void adShowsItsImageAndCloseSendsEleven() throws Exception {
        PelvoBexWindowAdsActivity ad = shownAd();
        assertEquals("1001", server.callsTo("adapi.example", "/adreq.php").get(0).param("ad"));
        assertEquals(View.VISIBLE, ad.dialogLayout.getVisibility());
        assertTrue(ad.adImage.getDrawable() != null);
        // The image view's height is set from the activity's computed `adHeight`, not left to the
        // layout.
        assertEquals(ad.adHeight, ad.adImage.getLayoutParams().height);

        ad.closeButton.performClick();
        waitFor(() -> messages.codes.contains(11));
        assertTrue(ad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
    }

    @Test
    public void adClickIsReportedAndOpensTheLink() throws Exception {
        PelvoBexWindowAdsActivity ad = shownAd();
        ad.adImage.performClick();
        // The click opens the ad's link with `ACTION_VIEW` and closes the ad at once. The click
        // report is sent in the background, so it is awaited below.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.menuhost.example/activity.php", link.getDataString());
        assertTrue(ad.isFinishing());
        waitFor(() -> !server.callsTo("ads.sdk.example", "/click.php").isEmpty());
        assertEquals("1001", server.callsTo("ads.sdk.example", "/click.php").get(0).param("adcode"));
        assertTrue(messages.codes.isEmpty());
    }

    @Test
    public void unknownAdShowsTheErrorAndCloses() throws Exception {
        PelvoBexWindowAdsActivity ad = showAd("9999");
        waitFor(ad::isFinishing);
        assertEquals(app.getString(R.string.pelvobex_hint_requestads_error), ShadowToast.getTextOfLatestToast());
        assertTrue(messages.codes.isEmpty());
    }

    @Test
    public void missingImageFailsLikeAnUnknownAd() throws Exception {
        // Replaces the route for this ad's image with a handler that throws, so the ad request
        // succeeds but the image fetch fails.
        server.route("adapi.example", "/img/1001.png", call -> {
            throw new IllegalStateException("image gone");
        });
        PelvoBexWindowAdsActivity ad = showAd("1001");
        waitFor(ad::isFinishing);
        // The close button stays hidden because loading never completed, and the failure gets the
        // same toast as an unknown id.
        assertEquals(View.GONE, ad.closeButton.getVisibility());
        assertEquals(app.getString(R.string.pelvobex_hint_requestads_error), ShadowToast.getTextOfLatestToast());
    }
}
