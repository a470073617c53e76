/*
 * Process-wide singleton that starts the anti-addiction login flow and relays its outcome to the
 * host. init keeps the activity weakly and picks the first screen: registration on first launch,
 * login when no user is stored or the stored time is too old, and otherwise the already-logged-in
 * screen. Screens later finish through getCallback, whose wrapper clears tracked activities and
 * dialogs before forwarding to the host callback given to setCallback. The environment and
 * background image ids are kept here for those screens to read; setEnv persists only once an
 * activity reference exists, so call init first.
 */
package com.velnelia.opalyer.antiaddictionkit;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionHadLoginActivity;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionLoginActivity;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionRegisterActivity;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.TimerUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

public class CgAntiAddiction {

    /**
     * Lazily built wrapper returned by getCallback. antiAddictionCheckCallback is the host's own
     * callback that the wrapper forwards to, and it may be null.
     */
    private volatile AntiAddictionCheckCallback defaultCallback;
    private AntiAddictionCheckCallback antiAddictionCheckCallback;

    private WeakReference<Activity> activityWeakReference;

    /**
     * Empty means not yet known; getEnv then falls back to the value saved in shared preferences.
     */
    private String env = "";

    /**
     * -1 means no custom background, and the screens keep their layout image in that case.
     */
    private int hadLoginBgImgId = -1;
    private int loginBgImgId = -1, registerBgImgId = -1;

    private CgAntiAddiction() {
    }

    /**
     * Double-checked locking: the unsynchronized fast path returns an existing instance, and the
     * re-check under the lock makes concurrent first calls share one object.
     */
    public static CgAntiAddiction getInstance() {
        if (cgAntiAddiction != null) {
            return cgAntiAddiction;
        }

        synchronized (CgAntiAddiction.class) {
            if (cgAntiAddiction == null) {
                cgAntiAddiction = new CgAntiAddiction();
            }
            return cgAntiAddiction;
        }

    }

    private static CgAntiAddiction cgAntiAddiction;


    public CgAntiAddiction init(Activity context) {
        // A null activity makes init a no-op that still returns this.
        if (context != null) {
            DateUtil.INSTANCE.getServiceDate();

            activityWeakReference = new WeakReference<>(context);

            boolean isFirstIn = SharePreferenceUtil.INSTANCE.isFirstIn(context);

            if (isFirstIn) {//第一次启动
                // Clears the first-launch flag before starting registration, so later calls to
                // init take the login branches.
                SharePreferenceUtil.INSTANCE.updateIsFirstIn(context);
                Intent intent = new Intent(context, AntiAddictionRegisterActivity.class);
                // Tells the register screen that it was opened for a first launch.
                intent.putExtra(AntiAddictionRegisterActivity.KEY_OF_IS_FIRST_IN, true);
                context.startActivity(intent);
            } else {
                LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(context);
                if (loginResult == null) {
                    Intent intent = new Intent(context, AntiAddictionLoginActivity.class);
                    context.startActivity(intent);
                } else {
                    long lastTime = loginResult.getTime();

                    // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, or seven days, which still fits in
                    // an int. The stored time is compared against SystemClock.elapsedRealtime.
                    if ((SystemClock.elapsedRealtime() - lastTime) > 7 * 24 * 60 * 60 * 1000) {//超过7天未登录
                        Intent intent = new Intent(context, AntiAddictionLoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, AntiAddictionHadLoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            }
        }
        return this;
    }

    public WeakReference<Activity> getActivityWeakReference() {
        return activityWeakReference;
    }

    public void updateActivity(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
    }

    public CgAntiAddiction setEnv(String env) {
        this.env = env;
        if (activityWeakReference != null) {
            SharePreferenceUtil.INSTANCE.saveEnv(activityWeakReference.get(), env);
        }
        return this;
    }

    public CgAntiAddiction setCallback(AntiAddictionCheckCallback callback) {
        // The wrapper reads this field at call time, so a callback set after getCallback still
        // receives events.
        this.antiAddictionCheckCallback = callback;
        return this;
    }

    public AntiAddictionCheckCallback getCallback() {
        if (defaultCallback == null) {
            defaultCallback = new AntiAddictionCheckCallback() {
                @Override
                public void continuePlay() {
                    // Clears tracked activities and dialogs before restarting the play timer and
                    // notifying the host.
                    ActivityManager.INSTANCE.clear();
                    BaseDialog.Companion.clear();
                    TimerUtil.INSTANCE.startTimer();

                    if (antiAddictionCheckCallback != null) {
                        antiAddictionCheckCallback.continuePlay();
                    }
                }

                @Override
                public void exit() {
                    ActivityManager.INSTANCE.clear();
                    BaseDialog.Companion.clear();
                    if (antiAddictionCheckCallback != null) {
                        antiAddictionCheckCallback.exit();
                    }
                }
            };
        }
        return defaultCallback;
    }


    public String getEnv() {
        if (env.isEmpty() && activityWeakReference != null) {
            env = SharePreferenceUtil.INSTANCE.getEnv(activityWeakReference.get());
        }

        return env;
    }

    public int getHadLoginBgImgId() {
        return this.hadLoginBgImgId;
    }

    public void setHadLoginBgImgId(int id) {
        this.hadLoginBgImgId = id;
    }

    public int getLoginBgImgId() {
        return loginBgImgId;
    }

    public CgAntiAddiction setLoginBgImgId(int loginBgImgId) {
        this.loginBgImgId = loginBgImgId;
        return this;
    }

    public int getRegisterBgImgId() {
        return registerBgImgId;
    }

    public CgAntiAddiction setRegisterBgImgId(int registerBgImgId) {
        this.registerBgImgId = registerBgImgId;
        return this;
    }
}
