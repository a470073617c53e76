/*
 * Links a web page and the ad player. watchAd starts the player activity that matches the current
 * orientation and passes on the request code and the game index. callJsAdWatchSuccess and
 * callJsAdWatchFail turn an outcome into a script call in the web view from CgAdSdk's config, so
 * CgAdSdk.init must have run first.
 */
package com.velnelia.cgad.js;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.JavascriptInterface;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.player.CgAdLandScapePlayActivity;
import com.velnelia.cgad.player.CgAdPortraitScapePlayActivity;
import com.velnelia.cgad.util.CgInitContentProvider;

import app.ad.play.AdPlayActivity;

/**
 * The page calls CgAdJsBridge.watchAd(requestCode, gameIndex) and hears the outcome through its
 * functions cgAdWatchSuccess(requestCode) and cgAdWatchFail(requestCode, msg).
 */
public class CgAdJsInterface {
    public static final String KEY_OF_CG_AD_JS_BRIDGE = "CgAdJsBridge";

    @JavascriptInterface
    public void watchAd(String requestCode, int gameIndex) {
        Context context = CgInitContentProvider.context;
        // Only landscape picks the landscape player; portrait and undefined orientations get the
        // portrait one.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = new Intent(context, landscape ? CgAdLandScapePlayActivity.class : CgAdPortraitScapePlayActivity.class);
        intent.putExtra(AdPlayActivity.requestCodeKey, requestCode);
        intent.putExtra(AdPlayActivity.gameIndexKey, gameIndex);
        // Needed because context is the application context, not an activity; without this flag
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void callJsAdWatchSuccess(String requestCode) {
        callJs("cgAdWatchSuccess(" + quote(requestCode) + ")");
    }

    public static void callJsAdWatchFail(String requestCode, String msg) {
        callJs("cgAdWatchFail(" + quote(requestCode) + "," + quote(msg) + ")");
    }

    private static void callJs(String script) {
        CgWebView webView = CgAdSdk.getInstance().getConfig().getWebView();
        // With no web view configured, the outcome is dropped without an error.
        if (webView != null) {
            webView.cgEvaluateJavascript("javascript:" + script);
        }
    }

    private static String quote(String s) {
        // Backslashes are escaped before quotes, so the backslash added for a quote is not
        // doubled: it's becomes 'it\'s' and a\b becomes 'a\\b'; null becomes the bare JavaScript
        // null.
        return s == null ? "null" : "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }
}
