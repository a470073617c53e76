/*
 * Exercises the anti-addiction kit's account screens through KitSupport. KitSupport launches
 * whichever screen CgAntiAddiction.init routes to and records the game callback's calls. The tests
 * cover routing by first launch and saved user, registering and logging in against UserServer, the
 * field and server error tips, the agreement box gating the action buttons, the double back-press
 * exit, and the no-network retry path. Each test builds a new KitSupport, which clears the kit's
 * activity and dialog registries and pins the server clock.
 */
package com.velnelia.opalyer.antiaddictionkit;

import static com.velnelia.opalyer.antiaddictionkit.KitSupport.ADULT_ID;
import static com.velnelia.opalyer.antiaddictionkit.KitSupport.MINOR_ID;
import static com.velnelia.opalyer.antiaddictionkit.KitSupport.text;
import static com.velnelia.opalyer.antiaddictionkit.KitSupport.tipIsRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionHadLoginActivity;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionLoginActivity;
import com.velnelia.opalyer.antiaddictionkit.account.AntiAddictionRegisterActivity;
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.SecretTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.UserServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    KitSupport kit;

    @Before
    public void setUp() throws Exception {
        kit = new KitSupport();
    }

    /**
     * Only sets the text. Where a test needs the check that runs on leaving a field, it calls the
     * field's focus listener itself.
     */
    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Ticks the agreement box, lets 1100 ms pass, then clicks. Most clicks on the kit's buttons in
     * these tests follow a pause of at least this length.
     */
    static void agreeAndClick(Activity a, int button) {
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        TestSupport.pass(1100);
        a.findViewById(button).performClick();
    }

    @Test
    public void routesByFirstLaunchSavedUserAndItsAge() throws Exception {
        // The first launch routes to register, whose form starts invisible and becomes visible
        // after 800 ms.
        Activity first = kit.launch();
        assertTrue(first instanceof AntiAddictionRegisterActivity);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.view_main_scrollview).getVisibility());
        TestSupport.pass(800);
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_main_scrollview).getVisibility());

        // With no saved user the next launch goes to login. A user saved with the current
        // elapsedRealtime goes to the had-login screen. A user saved 8 × 24 × 60 × 60 × 1000 ms
        // (eight days) earlier goes back to login.
        assertTrue(kit.launch() instanceof AntiAddictionLoginActivity);
        kit.saveUser("adult01", 30, SystemClock.elapsedRealtime());
        assertTrue(kit.launch() instanceof AntiAddictionHadLoginActivity);
        kit.saveUser("adult01", 30, SystemClock.elapsedRealtime() - 8L * 24 * 60 * 60 * 1000);
        assertTrue(kit.launch() instanceof AntiAddictionLoginActivity);
    }

    @Test
    public void envIsKeptAndNamesTheHostAndBackgroundsShow() throws Exception {
        kit.launch();
        // A launch with the default background writes nothing under the ImageView log tag.
        assertTrue(ShadowLog.getLogsForTag("ImageView").isEmpty());
        // The env is stored in preferences. On the next launch the kit's requests reach the host
        // for that env, which the test reads from UserServer.lastHost.
        CgAntiAddiction.getInstance().setEnv("test").setLoginBgImgId(R.drawable.aa_question);
        assertEquals("test", SharePreferenceUtil.INSTANCE.getEnv(kit.game));
        Activity login = kit.launch();
        ImageView bg = login.findViewById(R.id.img_bg);
        assertEquals(R.drawable.aa_question, shadowOf(bg.getDrawable()).getCreatedFromResId());
        TestSupport.await(() -> "test-api.host.example".equals(UserServer.lastHost));
    }

    @Test
    public void registerPrefillsThenLogsInAndLetsAnAdultPlay() throws Exception {
        Activity register = kit.launch();
        EditText account = register.findViewById(R.id.edit_id);
        // The suggested account arrives from a background request and must match cg followed by
        // six digits.
        TestSupport.await(() -> account.getText().length() > 0);
        String name = account.getText().toString();
        assertTrue(name.matches("cg\\d{6}"));
        // Register stays disabled until the agreement box is ticked, as the check after
        // agreeAndClick confirms.
        assertFalse(register.findViewById(R.id.tv_register).isEnabled());
        fill(register, R.id.edit_name, "张三");
        fill(register, R.id.edit_id_card, ADULT_ID);
        agreeAndClick(register, R.id.tv_register);
        assertTrue(register.findViewById(R.id.tv_register).isEnabled());

        // Registering with ADULT_ID saves the user and calls continuePlay. The saved age of 36 is
        // computed from the birth year in ADULT_ID against the year of the server clock that
        // KitSupport sets.
        TestSupport.await(() -> kit.calls.contains("continuePlay"));
        assertEquals(name, SharePreferenceUtil.INSTANCE.getUserInfo(register).getLoginName());
        assertEquals(36, SharePreferenceUtil.INSTANCE.getUserInfo(register).getAge());
        assertTrue(register.isFinishing());
    }

    @Test
    public void minorGetsThePlayLimitTip() throws Exception {
        Activity register = kit.launch();
        TestSupport.await(() -> text(register, R.id.edit_id).length() > 0);
        fill(register, R.id.edit_name, "李四");
        fill(register, R.id.edit_id_card, MINOR_ID);
        agreeAndClick(register, R.id.tv_register);
        // A minor's registration ends at the play-limit tip, and the game callback is not called.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof PlayLimitTipDialog);
        assertTrue(kit.calls.isEmpty());
    }

    @Test
    public void serverCodesMarkTheTips() throws Exception {
        // Registering taken01 on the server first makes the first attempt fail. The id tip turns
        // red and a toast starting 注册失败 appears.
        UserServer.register("taken01", "abcd1", "王五", ADULT_ID);
        Activity register = kit.launch();
        TestSupport.await(() -> text(register, R.id.edit_id).length() > 0);
        fill(register, R.id.edit_name, "王五");
        fill(register, R.id.edit_id_card, ADULT_ID);

        fill(register, R.id.edit_id, "taken01");
        agreeAndClick(register, R.id.tv_register);
        TestSupport.await(() -> tipIsRed(register, R.id.tv_tips_id));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败"));

        fill(register, R.id.edit_id, "no spaces allowed");
        // Calling the focus listener by hand re-runs the account check, this time on a value
        // containing spaces.
        register.findViewById(R.id.edit_id).getOnFocusChangeListener().onFocusChange(null, true);
        agreeAndClick(register, R.id.tv_register);
        TestSupport.await(() -> tipIsRed(register, R.id.tv_tips_id));

        fill(register, R.id.edit_id, "fresh01");
        // This card differs from ADULT_ID only in its month digits, which read 13. It is rejected
        // through the id-card tip, and no callback fires.
        fill(register, R.id.edit_id_card, "110101199013011234");
        agreeAndClick(register, R.id.tv_register);
        TestSupport.await(() -> tipIsRed(register, R.id.tv_tips_id_card));
        assertTrue(kit.calls.isEmpty());

        // The go-login link also gets the 1100 ms pause before it is clicked.
        TestSupport.pass(1100);
        register.findViewById(R.id.tv_go_login).performClick();
        assertEquals(AntiAddictionLoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginPrefillsTheSavedAccountAndGoesToRegister() throws Exception {
        UserServer.register("adult02", "pass02", "赵六", ADULT_ID);
        // The saved user is eight days old, so launch routes to login with that account prefilled.
        kit.saveUser("adult02", 36, SystemClock.elapsedRealtime() - 8L * 24 * 60 * 60 * 1000);
        Activity login = kit.launch();
        assertEquals("adult02", text(login, R.id.edit_id));

        fill(login, R.id.edit_password, "wrong1");
        agreeAndClick(login, R.id.tv_login);
        TestSupport.await(() -> "登录失败 账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.pass(1100);
        login.findViewById(R.id.tv_go_register).performClick();
        assertEquals(AntiAddictionRegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        fill(login, R.id.edit_password, "pass02");
        agreeAndClick(login, R.id.tv_login);
        // A progress dialog is showing while the login request runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressBarDialog && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.await(() -> kit.calls.contains("continuePlay"));
        // A successful login rewrites the saved user with a time greater than zero.
        assertTrue(SharePreferenceUtil.INSTANCE.getUserInfo(login).getTime() > 0);
    }

    @Test
    public void hadLoginShowsTheUserEntersAndSwitches() throws Exception {
        kit.saveUser("adult03", 20, SystemClock.elapsedRealtime());
        Activity had = kit.launch();
        assertEquals("当前用户: adult03", text(had, R.id.tv_current_user));
        had.findViewById(R.id.tv_switch).performClick();
        // open() builds the recorded intent. Backing out of that login screen finishes it and
        // leaves the had-login screen, whose entry button then calls continuePlay.
        Activity login = KitSupport.open(shadowOf(had).getNextStartedActivity());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        agreeAndClick(had, R.id.tv_entry);
        assertEquals("[continuePlay]", kit.calls.toString());
    }

    @Test
    public void tipsAndTheAgreementBoxOnEveryScreen() throws Exception {
        kit.saveUser("adult04", 20, SystemClock.elapsedRealtime());
        kit.launch();
        // recreate() rebuilds the last opened screen as a rotation would. The checks that follow
        // show the checkbox still gates the entry button afterwards.
        Activity had = KitSupport.screen.recreate().get();
        CheckBox box = had.findViewById(R.id.checkbox);
        box.setChecked(true);
        assertTrue(had.findViewById(R.id.tv_entry).isEnabled());
        box.setChecked(false);
        assertFalse(had.findViewById(R.id.tv_entry).isEnabled());

        had.findViewById(R.id.img_tips).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgeLimitTipDialog);
        TextView secret = had.findViewById(R.id.tv_secret);
        Spanned text = (Spanned) secret.getText();
        // The privacy link runs from the start of the first ClickableSpan to the end of the text.
        // Clicking that span opens SecretTipDialog.
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(text.getSpans(0, text.length(), ClickableSpan.class)[0]), text.length()).toString());
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(secret);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof SecretTipDialog);

        // After 3000 ms the first back press only toasts 再按一次退出. The second calls exit and
        // dismisses the dialog that is still open.
        TestSupport.pass(3000);
        had.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(kit.calls.isEmpty());
        had.onBackPressed();
        assertEquals("[exit]", kit.calls.toString());
        assertFalse(shown.isShowing());
    }

    @Test
    public void withNoNetworkItRetriesThenShowsTheWhiteScreenThenPlays() throws Exception {
        kit.saveUser("adult05", 20, SystemClock.elapsedRealtime());
        Activity had = kit.launch();
        ConnectivityManager cm = (ConnectivityManager) had.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the entry click toasts a retry in 60 s. When that retry fails it
        // toasts again, 2 s later the white screen shows, and 2 s after that continuePlay is
        // called.
        shadowOf(cm).setActiveNetworkInfo(null);
        agreeAndClick(had, R.id.tv_entry);
        assertEquals("网络异常, 60s后重试", ShadowToast.getTextOfLatestToast());
        TestSupport.pass(60000);
        assertEquals("网络异常,重试失败", ShadowToast.getTextOfLatestToast());
        TestSupport.pass(2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WhiteScreenDialog);
        assertTrue(kit.calls.isEmpty());
        TestSupport.pass(2000);
        assertEquals("[continuePlay]", kit.calls.toString());
    }
}
