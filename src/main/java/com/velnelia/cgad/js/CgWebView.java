package com.velnelia.cgad.js;

/**
 * The game's web view, handed in through CgAdSdkConfig.setWebView.
 */
public interface CgWebView {
    void cgAddJavascriptInterface(Object object, String name);

    /**
     * Runs a script in the page, on the main thread.
     */
    void cgEvaluateJavascript(String script);
}
