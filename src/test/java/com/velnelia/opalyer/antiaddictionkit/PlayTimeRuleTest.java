/*
 * Checks the minors' play-time rule and the age gate on entering the game, then the register
 * form's field checks. The server clock is pinned through KitSupport.serverTime before
 * DateUtil.isMinorPlayTime is read. enter() saves a user of a given age and clicks entry on the
 * had-login screen, and the play-limit tip that minors see is then read back.
 */
package com.velnelia.opalyer.antiaddictionkit;

import static com.velnelia.opalyer.antiaddictionkit.KitSupport.serverTime;
import static com.velnelia.opalyer.antiaddictionkit.KitSupport.tipIsRed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PlayTimeRuleTest {
    KitSupport kit;

    @Before
    public void setUp() throws Exception {
        kit = new KitSupport();
    }

    @Test
    public void minorsPlayFromEightToNineOnFridaysWeekendsAndHolidays() throws Exception {
        // Each case pairs a server time with whether a minor may play then. 20:00 on a Friday is
        // allowed, 19:59 and 21:00 on a weekend are not, a Wednesday evening is not, and the
        // holiday case is allowed on a Thursday.
        Object[][] cases = {
                {LocalDateTime.of(2026, 12, 16, 20, 30), false}, // Wednesday
                {LocalDateTime.of(2026, 12, 18, 20, 0), true},   // Friday
                {LocalDateTime.of(2026, 12, 19, 19, 59), false}, // Saturday, before
                {LocalDateTime.of(2026, 12, 20, 21, 0), false},  // Sunday, after
                {LocalDateTime.of(2026, 10, 1, 20, 10), true},   // a Thursday holiday
        };
        for (Object[] c : cases) {
            serverTime((LocalDateTime) c[0]);
            // The time's string is the failure message, so a failing case names itself.
            assertEquals(c[0].toString(), c[1], DateUtil.INSTANCE.isMinorPlayTime());
        }
    }

    /**
     * Saves a user of the given age with the current time, so launch lands on had-login. It then
     * ticks the box and clicks entry without agreeAndClick's pause.
     */
    Activity enter(int age) throws Exception {
        kit.saveUser("user" + age, age, SystemClock.elapsedRealtime());
        Activity had = kit.launch();
        ((CheckBox) had.findViewById(R.id.checkbox)).setChecked(true);
        had.findViewById(R.id.tv_entry).performClick();
        return had;
    }

    /**
     * Asserts the latest dialog is the play-limit tip and returns its confirm button.
     */
    static TextView playLimitButton() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof PlayLimitTipDialog);
        return ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
    }

    @Test
    public void ageGateSendsUnder18sToTheTipThatEndsTheGameOutsideTheHour() throws Exception {
        // Age 18 passes straight to continuePlay. Age 17 stops at the tip, whose button reads 退出游戏
        // outside the hour and calls exit.
        enter(18);
        assertEquals("[continuePlay]", kit.calls.toString());
        kit.calls.clear();

        enter(17);
        assertTrue(kit.calls.isEmpty());
        TextView button = playLimitButton();
        assertEquals("退出游戏", button.getText().toString());
        button.performClick();
        assertEquals("[exit]", kit.calls.toString());
    }

    @Test
    public void insideTheHourAMinorPlaysOnUntilTheTimerEndsIt() throws Exception {
        // At 20:50 on a Friday the tip lets the minor continue and the screen finishes. Nine
        // minutes later, at 20:59, no dialog is showing. Two more minutes, at 21:01, bring the tip
        // back to end the game.
        serverTime(LocalDateTime.of(2026, 12, 18, 20, 50));
        Activity had = enter(15);
        playLimitButton().performClick();
        assertEquals("[continuePlay]", kit.calls.toString());
        assertTrue(had.isFinishing());

        TestSupport.pass(9 * 60 * 1000);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.pass(2 * 60 * 1000);
        assertEquals("退出游戏", playLimitButton().getText().toString());
    }

    @Test
    public void registerFieldChecksShowTheirMessageAndMarkTheTip() throws Exception {
        Activity register = kit.launch();
        // Each case gives the field, its tip, the text entered and the expected toast. The
        // password cases fail on length (3 and 17 characters) or on a leading underscore.
        Object[][] cases = {
                {R.id.edit_id, R.id.tv_tips_id, "", "账号不能为空"},
                {R.id.edit_password, R.id.tv_tips_password, "", "密码不能为空"},
                {R.id.edit_password, R.id.tv_tips_password, "abc", "请输入4-16位密码，首位必须为字母或数字"},
                {R.id.edit_password, R.id.tv_tips_password, "_abcd", "请输入4-16位密码，首位必须为字母或数字"},
                {R.id.edit_password, R.id.tv_tips_password, "a2345678901234567", "请输入4-16位密码，首位必须为字母或数字"},
                {R.id.edit_name, R.id.tv_tips_name, "", "姓名不能为空"},
                {R.id.edit_id_card, R.id.tv_tips_id_card, "", "身份证不能为空"},
                {R.id.edit_id_card, R.id.tv_tips_id_card, "11010119900101123", "请输入18位身份证号"},
        };
        for (Object[] c : cases) {
            EditText field = register.findViewById((Integer) c[0]);
            field.setText((String) c[2]);
            // Losing focus runs the check, which toasts and turns the tip red. Regaining focus
            // clears the red.
            field.getOnFocusChangeListener().onFocusChange(field, false);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertTrue(c[3].toString(), tipIsRed(register, (Integer) c[1]));
            field.getOnFocusChangeListener().onFocusChange(field, true);
            assertFalse(tipIsRed(register, (Integer) c[1]));
        }
        EditText password = register.findViewById(R.id.edit_password);
        // Exactly 16 characters starting with a letter passes, so the tip stays unmarked.
        password.setText("a234567890123456");
        password.getOnFocusChangeListener().onFocusChange(password, false);
        assertFalse(tipIsRed(register, R.id.tv_tips_password));
    }
}
