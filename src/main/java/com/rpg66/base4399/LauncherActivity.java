/*
 * Runs the start-up sequence. onCreate shows the agreement dialog, built with links from two
 * string arrays and with the phone-state permission. Its outcome comes back in callBack, which
 * closes the app, opens a link or starts the anti-addiction kit. The kit then calls continuePlay
 * or exit. continuePlay copies the stored user's uid into MyApplication.ssoid and then runs
 * SDKLogin's init, login and loginCP in turn, each started from the previous step's success.
 */
package com.rpg66.base4399;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanvilia.useragument.LinkData;
import com.lanvilia.useragument.MxUAListener;
import com.lanvilia.useragument.MxUserArgumentPop;
import com.lanvilia.useragument.UaResultData;
import com.orange.player.MyApplication;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.business.sdk.SDKLogin;

/**
 * The app's start: the agreement dialog, then the anti-addiction kit, then the SDK handle.
 */
public class LauncherActivity extends Activity implements MxUAListener, AntiAddictionCheckCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] texts = getResources().getStringArray(R.array.agreement_link_texts);
        String[] urls = getResources().getStringArray(R.array.agreement_link_urls);
        List<LinkData> links = new ArrayList<>();
        // texts and urls are paired by index, so entry i of each makes link i; both arrays must
        // list the links in the same order, and urls must be at least as long as texts.
        for (int i = 0; i < texts.length; i++) {
            links.add(new LinkData(texts[i], urls[i], getResources().getColor(R.color.ua_sure)));
        }
        new MxUserArgumentPop(this, getString(R.string.app_name), links, getString(R.string.agreement_text), this,
                new String[]{Manifest.permission.READ_PHONE_STATE}).show();
    }

    @Override
    public void callBack(UaResultData data) {
        // FIRST_STATS_0 closes this screen and UA_JUMP_URL_4 opens the tapped link's address;
        // every other code goes on to the anti-addiction kit.
        if (data.getCode() == UaResultData.Companion.getFIRST_STATS_0()) {
            finish();
        } else if (data.getCode() == UaResultData.Companion.getUA_JUMP_URL_4()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getLinkData().getUrl())));
        } else {
            // This activity is the kit's callback, so the kit's verdict comes back through
            // continuePlay or exit.
            CgAntiAddiction.getInstance().setCallback(this).init(this);
        }
    }

    @Override
    public void continuePlay() {
        LoginResult user = SharePreferenceUtil.INSTANCE.getUserInfo(this);
        // Without a stored user, ssoid keeps its earlier value, which is an empty string on a
        // fresh start.
        if (user != null) {
            MyApplication.ssoid = String.valueOf(user.getUid());
        }
        final SDKLogin sdk = new SDKLogin(this);
        // The listener has only onSuccess, so each next step starts only when the previous one
        // reports through it.
        sdk.startInit(new Callback.onInitFinishListener() {
            @Override
            public void onSuccess(IParameter init) {
                sdk.startLogin(new Callback.onInitFinishListener() {
                    @Override
                    public void onSuccess(IParameter login) {
                        OLog.i("LauncherActivity", "user " + login.msg);
                        sdk.loginCP(new Callback.onInitFinishListener() {
                            @Override
                            public void onSuccess(IParameter flowers) {
                                OLog.i("LauncherActivity", "flowers " + flowers.reCode);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void exit() {
        finish();
    }
}
