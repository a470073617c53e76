package com.orange.player;

import android.app.Application;

import com.rpg66.base4399.R;
import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.config.CgAdSdkConfig;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CgAdSdk.getInstance().init(new CgAdSdkConfig()
                .setAppId(getString(R.string.ad_app_id))
                .setAppSecret(getString(R.string.ad_app_secret))
                .setPublicKey(getString(R.string.ad_public_key))
                .setLibName(getString(R.string.ad_lib_name)));
    }
}
