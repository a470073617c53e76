/*
 * Checks the JavaScript bridge between a web page and the ad SDK. PageWebView records the objects
 * the SDK registers and the scripts it evaluates, so the test can call the bridge as a page would
 * and read back what the page is told. Asking for an ad with reward id r9 and game index 2 starts
 * the portrait/landscape play activity. Closing that activity once its ad detail has loaded sends
 * the page a single cgAdWatchFail call carrying the not-enough-time message.
 */
package com.velnelia.cgad.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.ad.play.AdPlayActivity;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.R;
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    static class PageWebView implements CgWebView {
        /**
         * Bridge objects keyed by the name the SDK registers them under. A second registration
         * under the same name replaces the first.
         */
        final Map<String, Object> bridges = new HashMap<>();
        /**
         * Every script the SDK evaluates, in order. The final assertion compares the list's
         * toString.
         */
        final List<String> scripts = new ArrayList<>();

        @Override
        public void cgAddJavascriptInterface(Object object, String name) {
            bridges.put(name, object);
        }

        @Override
        public void cgEvaluateJavascript(String script) {
            scripts.add(script);
        }
    }

    @Test
    public void pageAsksForAnAdAndHearsTheOutcome() throws Exception {
        TestSupport.startServers();
        PageWebView page = new PageWebView();
        // setWebView is the only call here that can reach the page, so the bridge lookup on the
        // next line depends on it.
        CgAdSdk.getInstance().getConfig().setAppId("app-image").setAppSecret("image-secret").setWebView(page);

        ((CgAdJsInterface) page.bridges.get(CgAdJsInterface.KEY_OF_CG_AD_JS_BRIDGE)).watchAd("r9", 2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CgAdPortraitScapePlayActivity.class.getName(), started.getComponent().getClassName());

        AdPlayActivity activity = Robolectric.buildActivity(CgAdPortraitScapePlayActivity.class, started).setup().get();
        assertEquals(2, activity.gameIndex);
        // Close is pressed only after the ad detail has loaded, so the outcome the page hears
        // concerns the watched time.
        TestSupport.await(() -> activity.adDetail != null);
        activity.closeView.performClick();
        assertEquals("[javascript:cgAdWatchFail('r9','" + activity.getString(R.string.watch_not_enough_time) + "')]", page.scripts.toString());
    }
}
