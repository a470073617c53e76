/*
 * Checks that a first launch of LauncherActivity shows the agreement dialog, titled 欢迎使用 plus the
 * app name, and that pressing its agree button leads to the register screen. TestSupport's servers
 * are started before the activity is built.
 */
package com.rpg66.base4399;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;

import com.lanvilia.useragument.MxUserArgumentPop;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void agreeingOnAFirstLaunchLeadsToTheRegisterScreen() throws Exception {
        TestSupport.startServers();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MxUserArgumentPop && dialog.isShowing());
        assertEquals("欢迎使用" + launcher.getString(R.string.app_name), ((MxUserArgumentPop) dialog).getUaPopTitleTv().getText().toString());

        // The permission is granted before the click because the assertion after it expects the
        // register screen as the next started activity.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((MxUserArgumentPop) dialog).getUaPopSureBt().performClick();
        assertEquals(AntiAddictionRegisterActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
