/*
 * Drives PayByOrange.pay through its choice dialog and records each outcome the listener reports
 * in results. The Alipay and WeChat plugins answer from the static fields PayTask.answerStatus and
 * WechatPayPlugin.answerCode. Each test starts local servers, shows the dialog, clicks a button,
 * and runs the main looper with TestSupport.await until the outcome appears. SDKLogin.readFlowers
 * then checks how many flowers were credited.
 */
package main.opalyer.business.payorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;
import com.rpg66.base4399.R;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

import main.opalyer.business.sdk.SDKLogin;
import main.opalyer.rbrs.utils.OrgConfigPath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PayByOrangeTest {
    /**
     * Outcomes pile up as "code msg" strings across several pay() calls within one test, so later
     * checks read results.get(1) or the size. The list is synchronized because results are added
     * through callbacks while await polls it.
     */
    final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        OrgConfigPath.pathGenerate = "";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // These static answers outlive a test, so they are reset to the cancel codes here. Without
        // this, a test that set "9000" or "00" would make the next test's first payment succeed.
        PayTask.answerStatus = "6001";
        WechatPayPlugin.answerCode = "02";
    }

    Dialog pay() {
        new PayByOrange().pay(activity, 6, "g1", "1", new Callback.OnPayFinishListener() {
            @Override
            public void onSuccess(IParameter p) {
                results.add(p.code + " " + p.msg);
            }

            @Override
            public void onFailed(IParameter p) {
                results.add(p.code + " " + p.msg);
            }
        }, "鲜花");
        // The dialog that pay() just showed is the latest one, so tests can click its buttons
        // directly.
        return ShadowDialog.getLatestDialog();
    }

    int flowers() {
        // The lambda can't assign a local int, so it writes into a one-element array. The method
        // returns 0 if the callback has not run by the return.
        int[] sum = new int[1];
        SDKLogin.readFlowers(p -> sum[0] = p.reCode);
        return sum[0];
    }

    @Test
    public void choiceDialogShowsTheOrderAndBackCancels() {
        Dialog dialog = pay();
        assertEquals("鲜花", ((TextView) dialog.findViewById(R.id.tv_ordername)).getText().toString());
        assertEquals("6 元", ((TextView) dialog.findViewById(R.id.tv_orderpay)).getText().toString());
        dialog.findViewById(R.id.but_back).performClick();
        assertEquals("[-10001 取消购买]", results.toString());
    }

    @Test
    public void alipayUnpaidPaidAndConfirming() throws Exception {
        pay().findViewById(R.id.but_zhifubao).performClick();
        TestSupport.await(() -> !results.isEmpty());
        assertEquals("[200001 支付失败]", results.toString());
        assertEquals(0, flowers());

        PayTask.answerStatus = "9000";
        pay().findViewById(R.id.but_zhifubao).performClick();
        TestSupport.await(() -> results.size() == 2);
        assertEquals("-100001 支付成功", results.get(1));
        // The order was for 6, so 6 flowers are credited. The earlier unpaid attempt left the
        // count at 0.
        assertEquals(6, flowers());

        PayTask.answerStatus = "8000";
        pay().findViewById(R.id.but_zhifubao).performClick();
        // Status "8000" shows only a toast and doesn't call the listener, so results keeps its two
        // entries.
        TestSupport.await(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, results.size());
    }

    @Test
    public void wechatCancelledThenPaid() throws Exception {
        pay().findViewById(R.id.but_wechat).performClick();
        TestSupport.await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("200001 交易状态:取消"));

        WechatPayPlugin.answerCode = "00";
        pay().findViewById(R.id.but_wechat).performClick();
        TestSupport.await(() -> results.size() == 2);
        // A WeChat success reports code -100001 with an empty message.
        assertEquals("-100001 ", results.get(1));
        assertEquals(6, flowers());
    }
}
