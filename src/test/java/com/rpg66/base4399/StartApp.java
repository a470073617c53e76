/*
 * Drives a whole first launch and prints what each screen shows instead of asserting it: the
 * agreement texts, the account the register screen offers, and the user id the app holds after
 * registering. Robolectric only records the activities the app starts, so the test builds each
 * recorded intent into a live activity before it continues. Work that finishes in the background
 * is waited for with TestSupport.await before the next step reads it.
 */
package com.rpg66.base4399;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanvilia.useragument.MxUserArgumentPop;
import com.orange.player.MyApplication;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.TestSupport;

/**
 * Starts the app in Robolectric, its host here (README), with the stand-in servers running, and
 * goes through it as a person would on a first launch: agree, register, play.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Sends Robolectric's captured Log output to standard out, so the app's logging appears
        // next to the printed steps.
        ShadowLog.stream = System.out;
        TestSupport.startServers();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MxUserArgumentPop agreement = (MxUserArgumentPop) ShadowDialog.getLatestDialog();
        System.out.println("shown: " + agreement.getUaPopTitleTv().getText() + " / " + agreement.getUaPopTv().getText());

        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        agreement.getUaPopSureBt().performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Builds the intent the agree button started, because Robolectric records that intent
        // without creating the activity.
        Activity register = Robolectric.buildActivity(AntiAddictionRegisterActivity.class, next).setup().get();
        EditText account = register.findViewById(com.hhcoco.wangliang.mylibrary.R.id.edit_id);
        // The account field is filled after a background request, so the test polls until it is
        // non-empty.
        TestSupport.await(() -> account.getText().length() > 0);
        System.out.println("register screen, account offered: " + account.getText());

        ((EditText) register.findViewById(com.hhcoco.wangliang.mylibrary.R.id.edit_name)).setText("张三");
        ((EditText) register.findViewById(com.hhcoco.wangliang.mylibrary.R.id.edit_id_card)).setText("110101199001011234");
        ((CheckBox) register.findViewById(com.hhcoco.wangliang.mylibrary.R.id.checkbox)).setChecked(true);
        // Lets 1500 ms of clock pass before clicking. AccountScreensTest shows the register form
        // only becomes visible after about 800 ms.
        TestSupport.pass(1500);
        register.findViewById(com.hhcoco.wangliang.mylibrary.R.id.tv_register).performClick();
        // Registration has finished once MyApplication.ssoid is no longer empty.
        TestSupport.await(() -> !MyApplication.ssoid.isEmpty());
        System.out.println("playing as user " + MyApplication.ssoid);
    }
}
