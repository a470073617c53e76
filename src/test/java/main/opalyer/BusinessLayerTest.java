/*
 * Drives SplashModel's server calls against GameServer and reads their outcomes from the
 * MessageCenter events it posts on EventBus, which the test collects as strings. The file also
 * covers the order-signing rules, the answers SDKLogin gives its listener, and PayOrder's Alipay
 * account check. setUp starts the servers, registers for events and blanks the order path before
 * building the model, and tearDown unregisters.
 */
package main.opalyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.orange.player.MyApplication;
import com.orange.player.listener.Callback;
import com.orange.player.listener.IParameter;

import java.util.ArrayList;
import java.util.List;

import main.box.logical.LSign;
import main.opalyer.Splash.SplashModel;
import main.opalyer.business.MessageCenter;
import main.opalyer.business.sdk.PayOrder;
import main.opalyer.business.sdk.SDKLogin;
import main.opalyer.rbrs.utils.OrgConfigPath;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.GameServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BusinessLayerTest {
    final List<String> events = new ArrayList<>();
    SplashModel model;

    @Subscribe
    public void on(MessageCenter m) {
        // Formats each event as messageId and obj, then msg when not null and limitType when
        // nonzero, for example payLimitResult GetPayLimitFailed 单次充值不可超过50元 3.
        events.add(m.messageId + " " + m.obj + (m.msg == null ? "" : " " + m.msg) + (m.limitType == 0 ? "" : " " + m.limitType));
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.startServers();
        // Registered here and unregistered in tearDown, so only events posted during this test
        // reach its list.
        EventBus.getDefault().register(this);
        // Blanked so that cfgInfoSetsThePayPathsAndOrdersAreMade can see getCfgInfo fill it in.
        OrgConfigPath.pathGenerate = "";
        model = new SplashModel(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void cfgInfoSetsThePayPathsAndOrdersAreMade() {
        assertEquals("OK", model.getCfgInfo());
        assertEquals("https://api.game.example:8443/order/generate", OrgConfigPath.pathGenerate);
        assertEquals("https://api.game.example:8443/order/notify", OrgConfigPath.pathNotify);
        assertEquals("https://api.game.example:8443/order/alipay-notify", OrgConfigPath.pathNotify2);

        // The five-argument call returns an id of 88 plus four digits and echoes the amount 6.
        // With type 0 there are three parts and a 15-character order number. With type 1 a fourth
        // part holds a query string whose amount is in hundredths, so 6 becomes 600, followed by
        // an MD5 signature of 32 hex digits.
        String[] signed = model.getGenerateOrder("c1", "", "692145", "123", "6");
        assertTrue(signed[0].matches("88\\d{4}"));
        assertEquals("6", signed[1]);

        String[] local = model.getGenerateOrder("c1", "", "692145", "123", "6", 0);
        assertEquals(3, local.length);
        assertEquals(15, local[0].length());

        String[] wechat = model.getGenerateOrder("c1", "", "692145", "123", "6", 1);
        assertEquals(4, wechat.length);
        assertTrue(wechat[3].contains("mhtOrderNo=" + wechat[0] + "&"));
        assertTrue(wechat[3].contains("mhtOrderAmt=600&"));
        assertTrue(wechat[3].matches(".*&mhtSignType=MD5&mhtSignature=[0-9a-f]{32}"));

        // quertOrder returns null here, while the server's last record shows that the query it
        // received was signed.
        assertNull(model.quertOrder("u1", "692145"));
        assertEquals("order/query signed=true", GameServer.records.get(GameServer.records.size() - 1));
    }

    @Test
    public void signsAreMd5OfTheSortedCountedPairs() {
        // getFileMD5 hashes the given string itself, as the MD5 of abc shows. isCheckSign accepts
        // a pair only when both its key and its value are non-empty. A value that itself contains
        // = is still accepted.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LSign.getFileMD5("abc"));
        assertTrue(SplashModel.isCheckSign("token=t"));
        assertTrue(SplashModel.isCheckSign("a=b=c"));
        assertTrue(!SplashModel.isCheckSign("token=") && !SplashModel.isCheckSign("=v") && !SplashModel.isCheckSign("plain"));
        // the server checks the sign with its own copy of the rule: an empty token is left out,
        // the pairs are sorted, and the order sign keeps the trailing "&"
        OrgConfigPath.pathGenerate = "https://api.game.example:8443/order/generate";
        assertEquals(3, model.getGenerateOrder("zz", "", "692145", "9", "1").length);
    }

    @Test
    public void accountCallsPostTheirResults() {
        String mobile = "13800001111";
        // The first register uses a wrong code, the second uses the code the server stored for the
        // number. Per the expected events, a successful register or password reset is followed by
        // a LoginSuccess, and a three-digit number gets 手机号无效.
        model.getCode(mobile, "1");
        model.register(mobile, "pw1", "000000");
        model.register(mobile, "pw1", GameServer.captchas.get(mobile));
        assertEquals(mobile, MyApplication.userName);
        model.dLogin(mobile, "nope");
        model.getCode(mobile, "2");
        model.forgetPassword(mobile, "pw2", GameServer.captchas.get(mobile));
        model.getCode("123", "1");
        assertEquals("[getCodeResult GetCodeSuccess 验证码已发送, registerResult RegisterFail 验证码错误, "
                + "registerResult RegisterSuccess, loginResult LoginSuccess, loginResult LoginFail 账号或密码错误, "
                + "getCodeResult GetCodeSuccess 验证码已发送, forgetPasswordResult ForgetPasswordSuccess, loginResult LoginSuccess, "
                + "getCodeResult GetCodeFailed 手机号无效]", events.toString());
        // No logged request contains any of the passwords in plain form.
        assertTrue(GameServer.requestLog.stream().noneMatch(r -> r.contains("pw1") || r.contains("pw2") || r.contains("nope")));
    }

    @Test
    public void loginThatReachesNoServerPostsAFailure() {
        String login = OrgConfigPath.login;
        // Nothing listens on port 1, so the login cannot connect and posts LoginFail 登录失败. finally
        // restores the path even if the call throws.
        OrgConfigPath.login = "https://api.game.example:1/user/login";
        try {
            model.dLogin("13800002222", "pw3");
        } finally {
            OrgConfigPath.login = login;
        }
        assertEquals("[loginResult LoginFail 登录失败]", events.toString());
    }

    @Test
    public void realNameAndPlayAndPayRules() {
        // Per the expected events, a card number of 3 digits is rejected and a valid one accepted,
        // after which the info lookup succeeds. The play rules set payTime to 90. A recharge of 60
        // is refused for kid with limit type 3 and allowed for adult.
        model.getRealNameMessage();
        model.getRealNameInfo("kid");
        model.goRealName("kid", "123", "小明");
        model.goRealName("kid", "110101201001011234", "小明");
        model.getRealNameInfo("kid");
        model.getAddictionRules("kid", "1581005", "0", "d1");
        assertEquals(90, MyApplication.payTime);
        model.getRechargeRules("kid", "1581005", "0", "60");
        model.getRechargeRules("adult", "1581005", "0", "60");
        model.sendGameTime("kid", "1581005", "30", "0", "d1");
        model.sendRechargeMoney("kid", "1581005", "30");
        // The two report calls leave a single event, report followed by an empty obj.
        model.report("kid", "1581005", "1", "0", "d1");
        model.report("kid", "1581005", "0", "0", "d1");
        assertEquals("[realNamePrompt realNameSuccess 根据国家规定，游戏用户需进行实名认证, realInfoResult RealInfoFailed 未实名认证, "
                + "realNameResult RealNameFailed 身份证号无效, realNameResult RealNameSuccess, realInfoResult RealInfoSuccess, "
                + "antiAddictionResult AntiAddictionSuccess 未成年人每天可玩90分钟, payLimitResult GetPayLimitFailed 单次充值不可超过50元 3, "
                + "payLimitResult GetPayLimitSuccess 可以充值, sendTimeGameResult SendTimeSuccess, report ]", events.toString());
        // The pay record carries the username, game index and amount that sendRechargeMoney sent.
        assertTrue(GameServer.records.contains("pay/money {gindex=1581005, pay_money=30, username=kid}"));
    }

    @Test
    public void sdkHandleAnswersTheUserAndTheStoredFlowers() throws Exception {
        List<IParameter> answers = new ArrayList<>();
        Callback.onInitFinishListener listener = answers::add;
        MyApplication.ssoid = "u42";
        SDKLogin login = new SDKLogin(RuntimeEnvironment.getApplication());
        // The answers arrive in order: init code 10011, then login carrying ssoid u42, then three
        // loginCP answers. With no file the answer is 0. With the malformed content [[1,2 it is
        // also 0. After flowers of 3 and 4 are written it is 7.
        login.startInit(listener);
        login.startLogin(listener);
        login.loginCP(listener);
        java.nio.file.Files.write(java.nio.file.Paths.get(OrgConfigPath.PathBase, "comm.chengguang"), "[[1,2".getBytes());
        login.loginCP(listener);
        main.opalyer.business.payorder.MyUtils.writeFlowers(OrgConfigPath.PathBase + "/comm.chengguang", 3, "s1");
        main.opalyer.business.payorder.MyUtils.writeFlowers(OrgConfigPath.PathBase + "/comm.chengguang", 4, "s2");
        login.loginCP(listener);
        assertEquals(10011, answers.get(0).code);
        assertEquals("u42", answers.get(1).msg);
        assertEquals(0, answers.get(2).reCode);
        assertEquals(0, answers.get(3).reCode);
        assertEquals(7, answers.get(4).reCode);
    }

    @Test
    public void checkAnswersWhetherAnAlipayAccountExists() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> answers = new ArrayList<>();
        // check posts a message whose what echoes the 5 passed in and whose obj is false, meaning
        // no Alipay account exists here.
        new PayOrder(activity).check(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what + " " + msg.obj);
            }
        }, 5);
        TestSupport.await(() -> !answers.isEmpty());
        assertEquals("[5 false]", answers.toString());
    }
}
