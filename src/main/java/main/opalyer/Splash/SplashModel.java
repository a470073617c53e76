/*
 * Talks to the game's backend over HTTP for startup config, order creation and signing, login,
 * registration, password reset, real-name checks, play time and recharge limits. Each method
 * builds a parameter map and sends it with a new DefaultHttp request to a URL held in a static
 * OrgConfigPath field. It then parses the JSON reply and, in most methods, treats status 1 as
 * success. Order methods return values to the caller; account and rule methods return nothing and
 * report results by posting MessageCenter events on the default EventBus. getCfgInfo fills the
 * order and notify URLs that getGenerateOrder reads, so it has to succeed first.
 */
package main.opalyer.Splash;

import android.content.Context;
import android.text.TextUtils;

import com.ipaynow.wechatpay.plugin.utils.MerchantTools;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;
import com.orange.player.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import main.box.logical.LSign;
import main.opalyer.Root.OrgLog.OLog;
import main.opalyer.business.MessageCenter;
import main.opalyer.business.payorder.MyUtils;
import main.opalyer.network.OrgOkhttp.WebFac.DefaultHttp;
import main.opalyer.network.data.DParamValue;
import main.opalyer.network.data.UrlParam;
import main.opalyer.rbrs.utils.DeviceUtils;
import main.opalyer.rbrs.utils.OrgConfigPath;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SplashModel {

    private String TAG = "SplashModel";

    /**
     * Read only by the type-0 branch of the six-argument getGenerateOrder, to build a PayOrder.
     */
    public Context context;

    public SplashModel(Context context) {
        this.context = context;
    }

    /**
     * Fetches the remote config and copies three URLs into static OrgConfigPath fields shared with
     * the order code. Returns "OK" only when the request, the parse and all three lookups succeed;
     * any exception yields null.
     */
    public String getCfgInfo() {
        String s = null;
        Map<String, String> params = new HashMap<>();

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.orgBaseUrl)
                    .setParam(params)
                    .getResultSynBeString();

            JSONObject obj = new JSONObject(jsw);

            // Fields are assigned one by one, so if a later key is missing, the URLs set before it
            // keep their new values while the method still returns null.
            OrgConfigPath.pathGenerate = obj.getString("android_nowpay_single_trade");
            OrgConfigPath.pathNotify = obj.getString("android_nowpay_single_notify");
            OrgConfigPath.pathNotify2 = obj.getString("android_sdk_alipay");

            OLog.i("-------getCfgInfo---", "android_nowpay_single_notify " + OrgConfigPath.pathNotify);
            OLog.i("-------getCfgInfo---", "android_sdk_alipay " + OrgConfigPath.pathNotify2);

            s = "OK";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Five-argument order request: signs the order fields, posts them encrypted to pathGenerate
     * and returns {order, price, goods_name}. Returns null when status is not 1 or the request or
     * parse fails.
     */
    public String[] getGenerateOrder(String code, String token, String channel_id, String ts, String goods_num) {
        String ip = DeviceUtils.getdeviceId();
        String alone = "android";
        List<DParamValue> values = new ArrayList<>();

        values.add(new DParamValue("alone", alone));

        Map<String, String> params = new HashMap<>();

        params.put("ts", "" + ts);
        params.put("token", token);
        params.put("code", code);
        params.put("gameId", "1581005");
        params.put("goods_id", "9999");
        params.put("goods_num", goods_num);
        params.put("channel_id", channel_id);
        params.put("channel_type", "2");

        // The sign is computed before ip_addr and sign are added, so neither is covered by it.
        // getMd5(Map, int) keeps the trailing & and uses the order key.
        String sign = getMd5(params, 0);

        params.put("ip_addr", ip);
        params.put("sign", sign);

        String[] result = null;

        try {
            DefaultHttp httpsMain = new DefaultHttp();


            String rs = httpsMain.createPostEncrypt()
                    .url(OrgConfigPath.pathGenerate)
                    .setExpress(UrlParam.getHashValues(values))
                    .setParam(params)
                    .getResultSynBeString();

            JSONObject obj = new JSONObject(rs);
            // Any status other than 1 leaves result null, and so does a missing data field,
            // because getString throws into the catch.
            if (obj.getInt("status") == 1) {


                result = new String[3];

                JSONObject data = obj.getJSONObject("data");

                result[0] = data.getString("order");
                result[1] = data.getString("price");
                result[2] = data.getString("goods_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Turns each entry into "key=value" and hands the list to the two-argument version. That
     * version drops the trailing & and uses the base key.
     */
    private String getMd5(Map<String, String> maps) {
        List<String> l = new ArrayList<>();

        for (String key : maps.keySet()) {
            l.add(key + "=" + maps.get(key));
        }

        return getMd5(l, 0);
    }

    /**
     * type is not passed on; 0 is always sent to the three-argument version, so the order key is
     * used and the trailing & is kept.
     */
    private String getMd5(Map<String, String> maps, int type) {
        List<String> l = new ArrayList<>();

        for (String key : maps.keySet()) {
            l.add(key + "=" + maps.get(key));
        }

        return getMd5(l, 0, true);
    }

    /**
     * Accepts only strings whose split on "=" gives two or more parts with non-empty first and
     * second parts. "a=1" and "a=1=2" pass. "a=" splits to ["a"] because trailing empties are
     * dropped, so it fails, and "=1" fails on the empty key. A null argument throws inside the try
     * and gives false.
     */
    public static boolean isCheckSign(String str) {
        boolean checkFlag = false;
        try {
            String[] strings = str.split("=");
            if (strings.length != 1) {
                if (strings[0].equals("") || strings[1].equals("")) {

                } else {
                    checkFlag = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkFlag;
    }

    /**
     * Collects the getValues strings of each DParamValue; they then pass the same isCheckSign
     * filter, so only key=value shaped ones count toward the sign.
     */
    private String getMd5(List<DParamValue> baseParams) {
        List<String> lists = new ArrayList<>();
        for (DParamValue s : baseParams) {
            lists.add(s.getValues());
        }
        return getMd5(lists, 0);
    }

    /**
     * Sorts the list in place, joins the entries that pass isCheckSign with "&", removes the final
     * "&", appends the key and hashes the result with LSign.getFileMD5. Example:
     * ["b=2","a=1","c="] sorts to a=1, b=2, c=. The last one fails the check, leaving "a=1&b=2"
     * before the key. At least one entry must pass, because an empty signS makes substring(0, -1)
     * throw.
     */
    private String getMd5(List<String> lists, int type) {
        String signS = "";
        String key = "YOUR_SIGN_KEY";

        // Sorting whole "key=value" strings orders by key first, so the sign does not depend on
        // the map's iteration order.
        Collections.sort(lists);

        for (String s : lists) {
            if (isCheckSign(s)) {
                signS += s + "&";
            }
        }

        signS = signS.substring(0, signS.length() - 1);

        return LSign.getFileMD5(signS + key);
    }

    // 拼接为 key=value& 的形式，末尾的 & 保留
    private String getMd5(List<String> lists, int type, boolean isDifferent) {
        // Same sort and filter as the two-argument version, but the "&" after the last entry stays
        // before the key. Example: a=1 and b=2 give "a=1&b=2&" plus the key.
        String signS = "";
        String key = "YOUR_ORDER_SIGN_KEY";

        // Only type 100 picks the alternate key; the callers shown here pass 0.
        if (type == 100) {
            key = "YOUR_ALT_SIGN_KEY";
        }

        Collections.sort(lists);

        for (String s : lists) {
            if (isCheckSign(s)) {
                signS += s + "&";
            }
        }

        return LSign.getFileMD5(signS + key);
    }

    /**
     * Sends a signed GET to pathQueryOrder with uid, plat_id, fixed goods_id and gindex. The same
     * four pairs go both in the parameter map and in the DParamValue list used for the sign and
     * the express values. The return value is null on every path.
     */
    public String quertOrder(String uid, String channel_id) {

        long gid = 1581005;
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("plat_id", channel_id);
        params.put("goods_id", "1");
        params.put("gindex", gid + "");

        List<DParamValue> values = new ArrayList<>();
        values.add(new DParamValue("uid", uid));
        values.add(new DParamValue("plat_id", channel_id));
        values.add(new DParamValue("goods_id", "1"));
        values.add(new DParamValue("gindex", gid + ""));
        // Signed with the two-argument getMd5, so the trailing & is removed and the base key is
        // used, unlike the order sign.
        String sign = getMd5(values);

        try {
            // The sign is added only to the map, not to the signed list, so it is never hashed
            // into itself.
            params.put("sign", sign);

            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.pathQueryOrder)
                    .setExpress(UrlParam.getHashValues(values))
                    .setParam(params)
                    .getResultSynBeString();

            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {
                String dd = obj.getJSONArray("data").getString(0);

                if (!TextUtils.isEmpty(dd)) {
                    int d = Integer.valueOf(dd);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * With type 0, builds the order locally from PayOrder and returns {orderId, price,
     * goods_name}. Any other type asks the server for an order id and sign and returns four
     * elements, adding the signature string. Callers must handle null and check which array length
     * they got.
     */
    public String[] getGenerateOrder(String code, String token, String channelId, String ts, String goods_num, int type) {
        OLog.d("--------getGenerateOrder-----", "0 ");
        // type==0 时本地生成订单，否则向服务器申请订单并签名
        if (type == 0) {
            String orderId = new main.opalyer.business.sdk.PayOrder(context).getOutTradeNo();
            // The price returned is the goods count string itself, and the name embeds the same
            // count.
            String price = goods_num;
            String goods_name = "充值 " + goods_num + " 朵";

            return new String[]{orderId, price, goods_name};
        } else {

            // The start time is formatted as yyyyMMddHHmmss, for example 20240105093000 style
            // digits, in the device clock with the CHINA locale.
            String mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());

            PreSignMessageUtil preSign = new PreSignMessageUtil();
            preSign.appId = "YOUR_IPAYNOW_APP_ID";
            // Literal order number used only in the first pre-sign message; it is replaced by the
            // server's order_id before the final message is built.
            preSign.mhtOrderNo = "mhtOrderNo";
            preSign.mhtOrderName = goods_num + "朵鲜花充值";
            // Appends two zeros as text, so goods_num "6" gives mhtOrderAmt "600". A non-numeric
            // count passes straight through.
            preSign.mhtOrderAmt = goods_num + "00";
            preSign.mhtOrderDetail = goods_num + "朵鲜花充值";
            preSign.mhtOrderStartTime = mhtOrderStartTime;
            preSign.mhtReserved = "1";
            preSign.notifyUrl = OrgConfigPath.pathNotify;
            preSign.mhtOrderType = "01";
            preSign.mhtCurrencyType = "156";
            preSign.mhtOrderTimeOut = "3600";
            preSign.mhtCharset = "UTF-8";
            preSign.payChannelType = "13";
            preSign.consumerId = "456123";
            preSign.mhtLimitPay = null;

            OLog.d("--------getGenerateOrder-----", "1  type" + type);

            Map<String, String> params = new HashMap<>();

            params.put("mhtOrderName", preSign.mhtOrderName);
            params.put("mhtOrderAmt", preSign.mhtOrderAmt);
            params.put("mhtReserved", preSign.mhtReserved);
            params.put("goodNum", "1");
            params.put("gindex", "1581005");
            params.put("deviceId", MyUtils.getIMIE(MyApplication.AppContext));
            params.put("clientIp", DeviceUtils.getdeviceId());
            params.put("partner", "13");

            // This first message still carries the literal order number; it is URL-encoded so its
            // own & and = characters survive as one parameter value.
            String preSignStr = preSign.generatePreSignMessage();


            params.put("preSignStr", MerchantTools.urlEncode(preSignStr));
            params.put("ditchSort", "692145");

            String needcheckmsg = null;
            List<DParamValue> values = new ArrayList<>();
            values.add(new DParamValue("gindex", "1581005"));
            try {
                OLog.i("---------getGenerateOrder----", "pathGenerate " + OrgConfigPath.pathGenerate);
                DefaultHttp httpsMain = new DefaultHttp();

                String jsw = httpsMain.createPostEncrypt()
                        .url(OrgConfigPath.pathGenerate)
                        .setExpress(UrlParam.getHashValues(values))
                        .setParam(params)
                        .getResultSynBeString();

                JSONObject obj = new JSONObject(jsw);

                int status = obj.getInt("status");
                OLog.i("---------getGenerateOrder----", "object " + obj.toString());
                // Non-success status returns null immediately; a missing data, order_id or sign
                // throws and ends in the null return after the catch.
                if (status != 1) {
                    return null;
                }

                JSONObject data = obj.getJSONObject("data");

                // The message is rebuilt after setting the real order id, so the signature covers
                // the server's order number rather than the literal one.
                preSign.mhtOrderNo = data.getString("order_id");
                needcheckmsg = data.getString("sign");
                preSignStr = preSign.generatePreSignMessage();
                OLog.i("---------getGenerateOrder----", "mhtOrderNo " + preSign.mhtOrderNo);
                // The final signature string is the rebuilt pre-sign message, an "&", then the
                // server's sign value.
                String mhtSignature = preSignStr + "&" + needcheckmsg;

                String price = goods_num;
                String goods_name = "充值 " + goods_num + " 朵";

                return new String[]{preSign.mhtOrderNo, price, goods_name, mhtSignature};
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Posts an encrypted login request and reports the outcome as a MessageCenter.login event:
     * success, server failure with its msg, or a generic failure text if the request or parse
     * throws.
     */
    public void dLogin(String mobile, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createPostEncrypt()
                    .url(OrgConfigPath.login)
                    .setParam(params)
                    .getResultSynBeString();
            OLog.i("---------dLogin---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码
                EventBus.getDefault().post(new MessageCenter(MessageCenter.login, "LoginSuccess"));
                // The user name is stored only after the success event is posted.
                MyApplication.userName = mobile;
            } else {//登录失败
                EventBus.getDefault().post(new MessageCenter(MessageCenter.login, "LoginFail", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new MessageCenter(MessageCenter.login, "LoginFail", "登录失败"));
        }
    }

    /**
     * Fetches the real-name prompt text and posts it with a success event, or posts the server msg
     * on failure. Exceptions post nothing.
     */
    public void getRealNameMessage() {
        Map<String, String> params = new HashMap<>();

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.realNamePrompt)
                    .setParam(params)
                    .getResultSynBeString();

            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {
                JSONObject object = obj.getJSONObject("data");
                String msg = object.getString("alert_msg");
                EventBus.getDefault().post(new MessageCenter(MessageCenter.realNamePrompt, "realNameSuccess", msg));
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.realNamePrompt, "realNameFail", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a captcha for the mobile number with the given type and posts the server msg in
     * both the success and failure events.
     */
    public void getCode(String mobile, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("type", type);

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.getCaptcha)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------getCode---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.getCode, "GetCodeSuccess", obj.getString("msg")));
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.getCode, "GetCodeFailed", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success posts RegisterSuccess and then logs in with the same credentials, so listeners
     * get a register event followed by a login event. Exceptions only print the stack trace and
     * post no event.
     */
    public void register(String mobile, String password, String verify) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("verify", verify);

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createPostEncrypt()
                    .url(OrgConfigPath.register)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------register---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码
                EventBus.getDefault().post(new MessageCenter(MessageCenter.register, "RegisterSuccess"));
                dLogin(mobile, password);
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.register, "RegisterFail", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors register: on success posts ForgetPasswordSuccess, then logs in with the new
     * password; exceptions post no event.
     */
    public void forgetPassword(String mobile, String password, String verify) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("verify", verify);

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createPostEncrypt()
                    .url(OrgConfigPath.forgetPassword)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------forgetPassword---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码
                EventBus.getDefault().post(new MessageCenter(MessageCenter.forgetPassword, "ForgetPasswordSuccess"));
                dLogin(mobile, password);
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.forgetPassword, "ForgetPasswordFailed", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the user's real-name details by GET with a fixed gindex and posts a realName success
     * or failure event.
     */
    public void goRealName(String username, String id, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("id", id);
        params.put("name", name);
        params.put("gindex", "1581005");
        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.setRealName)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------goRealName---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码
                EventBus.getDefault().post(new MessageCenter(MessageCenter.realName, "RealNameSuccess"));
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.realName, "RealNameFailed", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success event carries no data from the reply; only the failure event includes the server
     * msg.
     */
    public void getRealNameInfo(String username) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.getRealNameInfo)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------getRealNameInfo---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码

                EventBus.getDefault().post(new MessageCenter(MessageCenter.realInfo, "RealInfoSuccess"));
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.realInfo, "RealInfoFailed", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports run time for a user or visitor device and posts a sendTimeGame event carrying the
     * result.
     */
    public void sendGameTime(String username, String gindex, String runtime, String is_visitor, String device_id) {
        Map<String, String> params =  new HashMap<>();
        params.put("username", username);
        params.put("gindex", gindex);
        params.put("runtime", runtime);
        params.put("is_visitor", is_visitor);
        params.put("device_id", device_id);

        try {
            DefaultHttp httpsMain = new DefaultHttp();

            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.senRunTimeGame)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------sendGameTime---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            int status = obj.getInt("status");
            if (status == 1) {//判断返回码
                EventBus.getDefault().post(new MessageCenter(MessageCenter.sendTimeGame, "SendTimeSuccess"));
            } else {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.sendTimeGame, "SendTimeFailed", obj.getString("msg")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the play-time limit. Only status 1 posts an event; other statuses and failures post
     * nothing.
     */
    public void getAddictionRules(String username, String gindex, String is_visitor, String device_id) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("gindex", gindex);
        params.put("is_visitor", is_visitor);
        params.put("device_id", device_id);

        try {
            DefaultHttp httpsMain = new DefaultHttp();
            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.getPreventionTime)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------getAddictionRules---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码
                JSONObject object = obj.getJSONObject("data");
                String message = object.getString("alert_msg");
                int payTime = object.getInt("play_time");
                // Stored on the shared application object, so other code reads the latest limit
                // from MyApplication.payTime.
                MyApplication.payTime = payTime;
                EventBus.getDefault().post(new MessageCenter(MessageCenter.antiAddiction, "AntiAddictionSuccess", message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether a payment of pay_money is allowed. Only status 1 posts an event, so callers
     * waiting for a reply see nothing otherwise.
     */
    public void getRechargeRules(String username, String gindex, String is_visitor, String pay_money) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("gindex", gindex);
        params.put("is_visitor", is_visitor);
        params.put("pay_money", pay_money);

        try {
            DefaultHttp httpsMain = new DefaultHttp();
            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.getPayLimit)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------getRechargeRules---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            if (obj.getInt("status") == 1) {//判断返回码
                JSONObject object = obj.getJSONObject("data");
                String message = object.getString("msg");
                int flag = object.getInt("limit_type");
                // limit_type 0 posts the success event; any other value posts the failed event.
                // Both carry the server message and the flag.
                if (flag == 0) {
                    EventBus.getDefault().post(new MessageCenter(MessageCenter.payLimit, "GetPayLimitSuccess", message, flag));
                } else {
                    EventBus.getDefault().post(new MessageCenter(MessageCenter.payLimit, "GetPayLimitFailed", message, flag));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the paid amount by GET and logs the reply; nothing is returned or posted.
     */
    public void sendRechargeMoney(String username, String gindex, String money) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("gindex", gindex);
        params.put("pay_money", money);

        try {
            DefaultHttp httpsMain = new DefaultHttp();
            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.sendPayMoney)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------sendRechargeMoney---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            int status = obj.getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a status report for the user or visitor device and logs the reply.
     */
    public void report(String username, String gindex, String status, String is_visitor, String device_id) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("gindex", gindex);
        params.put("status", status);
        params.put("is_visitor", is_visitor);
        params.put("device_id", device_id);

        try {
            DefaultHttp httpsMain = new DefaultHttp();
            String jsw = httpsMain.createGet()
                    .url(OrgConfigPath.report)
                    .setParam(params)
                    .getResultSynBeString();

            OLog.i("---------report---", "jsw: " + jsw);
            JSONObject obj = new JSONObject(jsw);
            int flag = obj.getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the report event is posted when the status argument is "0"
            // whether or not the request succeeded.
            if (status.equals("0")) {
                EventBus.getDefault().post(new MessageCenter(MessageCenter.report, ""));
            }
        }
    }
}
