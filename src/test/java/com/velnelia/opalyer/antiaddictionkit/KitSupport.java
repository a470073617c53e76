/*
 * Sets each test up in a fixed order. It starts the servers, clears the kit's activity and dialog
 * registries, lets 5000 ms pass, pins the user server's clock, builds a plain activity to stand as
 * the game, and gives CgAntiAddiction an empty env plus a callback that appends continuePlay or
 * exit to calls. launch() runs init from that game activity and opens the screen init started.
 * saveUser writes the preference entries that decide which screen that is.
 */
package com.velnelia.opalyer.antiaddictionkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.dialog.BaseDialog;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.AntiAddictionCheckCallback;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stub.UserServer;
import testsupport.TestSupport;

/** The game's side of the kit for the tests: its activity, its callback, the user server's clock. */
class KitSupport {
    static final String ADULT_ID = "110101199001011234";
    static final String MINOR_ID = "110101201201011234";
    /**
     * Names of the callback methods called, in order. Tests compare its toString, for example
     * [continuePlay].
     */
    final List<String> calls = new ArrayList<>();
    /**
     * The activity passed to init. launch() reads the next activity it started.
     */
    Activity game;
    /** The last screen open() made, to recreate it as a rotation does. */
    static ActivityController<? extends Activity> screen;

    KitSupport() throws Exception {
        TestSupport.startServers();
        ActivityManager.INSTANCE.clear();
        BaseDialog.Companion.clear();
        TestSupport.pass(5000);
        serverTime(LocalDateTime.of(2026, 12, 16, 10, 0));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CgAntiAddiction.getInstance().setEnv("").setCallback(new AntiAddictionCheckCallback() {
            @Override
            public void continuePlay() {
                calls.add("continuePlay");
            }

            @Override
            public void exit() {
                calls.add("exit");
            }
        });
    }

    /** Sets the user server's clock and lets the kit hear it. */
    static void serverTime(LocalDateTime time) throws InterruptedException {
        UserServer.now = time;
        // Asks the kit to fetch the server time. The wait that follows polls until the kit's clock
        // shows the same day, hour and minute as the time set.
        DateUtil.INSTANCE.getServiceDate();
        TestSupport.await(() -> {
            Calendar now = DateUtil.INSTANCE.now();
            return now.get(Calendar.DAY_OF_MONTH) == time.getDayOfMonth() && now.get(Calendar.HOUR_OF_DAY) == time.getHour()
                    && now.get(Calendar.MINUTE) == time.getMinute();
        });
    }

    /** CgAntiAddiction.init as the game calls it, then the screen it starts. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T launch() throws Exception {
        CgAntiAddiction.getInstance().init(game);
        return (T) open(shadowOf(game).getNextStartedActivity());
    }

    static Activity open(Intent intent) throws Exception {
        // The class is looked up by the intent's component name, so any kit screen can be opened.
        // The controller is kept in screen for recreate().
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(type, intent).setup();
        return screen.get();
    }

    /**
     * Marks the first launch as done, then stores a user with uid 7. The time is an
     * elapsedRealtime value: a current one routes launch to had-login, and one eight days back
     * routes it to login.
     */
    void saveUser(String loginName, int age, long time) {
        SharePreferenceUtil.INSTANCE.updateIsFirstIn(game);
        SharePreferenceUtil.INSTANCE.updateUserInfo(game, "7",
                "{\"uid\":7,\"loginName\":\"" + loginName + "\",\"age\":" + age + ",\"time\":" + time + "}");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean tipIsRed(Activity activity, int id) {
        // True only when the tip's colour equals the tips_error colour resource.
        return ((TextView) activity.findViewById(id)).getCurrentTextColor() == activity.getResources().getColor(R.color.tips_error);
    }
}
