/*
 * Collects the ad SDK's settings through chainable setters that each return this, so calls can be
 * strung together. It holds app identity and key strings, an app number, environment and library
 * names, an optional TLS verifier and socket factory, three listeners and a web view. All fields
 * are also public, so writing them directly skips any setter logic, notably the JavaScript bridge
 * registration done in setWebView.
 */
package com.velnelia.cgad.config;

import com.velnelia.cgad.ad.listener.CgAdInitListener;
import com.velnelia.cgad.ad.listener.CgAdParamRequestCallback;
import com.velnelia.cgad.ad.listener.CgAdWatchListener;
import com.velnelia.cgad.js.CgAdJsInterface;
import com.velnelia.cgad.js.CgWebView;

import java.lang.ref.WeakReference;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class CgAdSdkConfig {
    /**
     * Plain strings with no validation; they stay null until set.
     */
    public String appId, appSecret;
    public String publicKey;
    public int appNo;
    public String env;
    public String libName;
    public HostnameVerifier hostnameVerifier;
    public SSLSocketFactory sslSocketFactory;

    public String getAppId() {
        return appId;
    }


    public String getAppSecret() {
        return appSecret;
    }


    public String getPublicKey() {
        return publicKey;
    }

    public CgAdInitListener cgAdInitListener;
    public CgAdWatchListener cgAdWatchListener;
    public CgAdParamRequestCallback cgAdParamRequestCallback;
    /**
     * Held weakly so the config does not keep the web view alive; getWebView returns null once the
     * view is collected or if none was set.
     */
    public WeakReference<CgWebView> webViewWeakReference;

    public CgAdInitListener getCgAdInitListener() {
        return cgAdInitListener;
    }

    public CgAdWatchListener getCgAdWatchListener() {
        return cgAdWatchListener;
    }

    public CgAdParamRequestCallback getCgAdParamRequestCallback() {
        return cgAdParamRequestCallback;
    }

    public CgWebView getWebView() {
        if (webViewWeakReference == null) return null;
        return webViewWeakReference.get();
    }

    /**
     * Registers a new CgAdJsInterface on a non-null view under
     * CgAdJsInterface.KEY_OF_CG_AD_JS_BRIDGE. Passing null still replaces the reference, so
     * getWebView then returns null. Calling it twice registers a fresh interface object each time.
     */
    public CgAdSdkConfig setWebView(CgWebView webView) {
        webViewWeakReference = new WeakReference<>(webView);
        if(webView != null){
            webView.cgAddJavascriptInterface(new CgAdJsInterface(),CgAdJsInterface.KEY_OF_CG_AD_JS_BRIDGE);
        }
        return this;
    }

    public int getAppNo() {
        return appNo;
    }

    public CgAdSdkConfig setAppNo(int appNo) {
        this.appNo = appNo;
        return this;
    }

    public CgAdSdkConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }


    public CgAdSdkConfig setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    public CgAdSdkConfig setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }


    public CgAdSdkConfig setCgAdInitListener(CgAdInitListener cgAdInitListener) {
        this.cgAdInitListener = cgAdInitListener;
        return this;
    }

    public CgAdSdkConfig setCgAdWatchListener(CgAdWatchListener cgAdWatchListener) {
        this.cgAdWatchListener = cgAdWatchListener;
        return this;
    }

    public CgAdSdkConfig setCgAdParamRequestCallback(CgAdParamRequestCallback cgAdParamRequestCallback) {
        this.cgAdParamRequestCallback = cgAdParamRequestCallback;
        return this;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public String getEnv() {
        return env;
    }

    public CgAdSdkConfig setEnv(String env) {
        this.env = env;
        return this;
    }

    public String getLibName() {
        return libName;
    }

    public CgAdSdkConfig setLibName(String libName) {
        this.libName = libName;
        return this;
    }

    /**
     * Sets both TLS objects in one call; nothing checks them for null, and the getters return
     * whatever was stored.
     */
    public CgAdSdkConfig enableHttps(HostnameVerifier hostnameVerifier, SSLSocketFactory sslSocketFactory) {
        this.hostnameVerifier = hostnameVerifier;
        this.sslSocketFactory = sslSocketFactory;
        return this;
    }

}
