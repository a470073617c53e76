/*
 * Sets up process-wide state when the app starts. It keeps itself as the static AppContext and
 * points OrgConfigPath.PathBase at the app's private files directory. It loads the merchant
 * settings from string resources into parameter and starts CgAdSdk with the ad credentials from
 * resources. The static user and pay fields start empty; LauncherActivity sets ssoid after the
 * anti-addiction check.
 */
package com.orange.player;

import android.app.Application;
import android.content.Context;

import com.rpg66.base4399.R;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.config.CgAdSdkConfig;

import main.opalyer.rbrs.utils.OrgConfigPath;

public class MyApplication extends Application {
    public static Context AppContext;
    public static String userName = "";
    /** The play time the game server allows, in minutes. */
    public static int payTime;
    /** The user's id, and the values a pay order is made with. */
    public static String ssoid = "";
    public static String tokenBuyPay = "";
    public static String codeBuyPay = "";
    public static String tsByPay = "";

    public Parameter parameter;

    /**
     * The Alipay merchant's settings.
     */
    public static class Parameter {
        public String PARTNER;
        public String SELLER;
        public String RSA_PRIVATE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext = this;
        OrgConfigPath.PathBase = getFilesDir().getPath();
        parameter = new Parameter();
        parameter.PARTNER = getString(R.string.alipay_partner);
        parameter.SELLER = getString(R.string.alipay_seller);
        parameter.RSA_PRIVATE = getString(R.string.alipay_rsa_private);
        // Each setter returns the config, so the whole configuration is built in one expression.
        CgAdSdk.getInstance().init(new CgAdSdkConfig()
                .setAppId(getString(R.string.ad_app_id))
                .setAppSecret(getString(R.string.ad_app_secret))
                .setPublicKey(getString(R.string.ad_public_key))
                .setLibName(getString(R.string.ad_lib_name)));
    }
}
