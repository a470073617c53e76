/*
 * Answers each request path with a JSON map of status, msg and data, and keeps every account,
 * captcha, real-name record and order number in static maps and counters that last only as long as
 * the process, so a restart empties them.
 */
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's server, https://api.game.example:8443/ (a game's server, not rebuilt
 * here), with the certificate the build makes. It answers each path the business layer asks with
 * the status, msg and data it reads, worked out from what is sent: accounts with their password
 * and the captcha it "sends" (kept in captchas, its SMS), real-name records, the play-time and pay
 * rules below, and orders it numbers, checking the MD5 signs. Start: GameServer.start(8443,
 * keystore) in the tests, or its main.
 */
public class GameServer {
    static final String BASE = "https://api.game.example:8443/";
    /** mobile: the captcha last sent to it. */
    public static final Map<String, String> captchas = new ConcurrentHashMap<>();
    static final Map<String, String> passwords = new ConcurrentHashMap<>();
    static final Map<String, String> idCards = new ConcurrentHashMap<>();
    /** Each call that only records: its path and parameters. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    /** Each request's address with its query, as a server's or proxy's log keeps it. */
    public static final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    static final AtomicLong orders = new AtomicLong(880000);
    static HttpsServer server;

    public static synchronized void start(int port, String keystore) throws Exception {
        if (server != null) {
            return;
        }
        server = UserServer.https(port, keystore, "/", GameServer::handle);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
    }

    static void handle(HttpExchange ex) throws IOException {
        requestLog.add(ex.getRequestURI().toString());
        Map<String, String> p = AdServer.parse(ex.getRequestURI().getRawQuery());
        p.putAll(AdServer.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath().substring(1);
        Object answer;
        switch (path) {
            case "config": {
                Map<String, Object> config = new HashMap<>();
                config.put("android_nowpay_single_trade", BASE + "order/generate");
                config.put("android_nowpay_single_notify", BASE + "order/notify");
                config.put("android_sdk_alipay", BASE + "order/alipay-notify");
                answer = config;
                break;
            }
            case "order/generate":
                answer = order(p);
                break;
            case "order/query": {
                boolean signed = p.getOrDefault("sign", "").equals(md5(signText(p, "uid", "plat_id", "goods_id", "gindex").replaceAll("&$", "") + "YOUR_SIGN_KEY"));
                records.add(path + " signed=" + signed);
                answer = signed ? status(1, "ok", Collections.singletonList("" + (orders.get() - 880000))) : status(0, "签名错误", null);
                break;
            }
            case "user/captcha":
                if (!p.getOrDefault("mobile", "").matches("1\\d{10}")) {
                    answer = status(0, "手机号无效", null);
                } else {
                    captchas.put(p.get("mobile"), "" + (100000 + new Random().nextInt(900000)));
                    answer = status(1, "验证码已发送", null);
                }
                break;
            case "user/register":
            case "user/forget": {
                boolean exists = passwords.containsKey(p.get("mobile"));
                if (!p.getOrDefault("verify", "").equals(captchas.get(p.get("mobile")))) {
                    answer = status(0, "验证码错误", null);
                } else if (path.equals("user/register") == exists) {
                    answer = status(0, exists ? "账号已存在" : "账号不存在", null);
                } else {
                    captchas.remove(p.get("mobile"));
                    passwords.put(p.get("mobile"), p.get("password"));
                    answer = status(1, "ok", null);
                }
                break;
            }
            case "user/login":
                answer = p.getOrDefault("password", "").equals(passwords.get(p.get("mobile")))
                        ? status(1, "ok", null) : status(0, "账号或密码错误", null);
                break;
            case "realname/set":
                if (UserServer.age(p.get("id")) < 0) {
                    answer = status(0, "身份证号无效", null);
                } else {
                    idCards.put(p.get("username"), p.get("id"));
                    answer = status(1, "ok", null);
                }
                break;
            case "realname/info":
                answer = idCards.containsKey(p.get("username")) ? status(1, "ok", null) : status(0, "未实名认证", null);
                break;
            case "realname/prompt":
                answer = status(1, "ok", Collections.singletonMap("alert_msg", "根据国家规定，游戏用户需进行实名认证"));
                break;
            case "play/rules": {
                Map<String, Object> rule = new HashMap<>();
                int age = UserServer.age(idCards.get(p.get("username")));
                boolean visitor = "1".equals(p.get("is_visitor"));
                rule.put("play_time", visitor ? 60 : age >= 0 && age < 18 ? 90 : 0);
                rule.put("alert_msg", visitor ? "游客每天可体验60分钟" : age >= 0 && age < 18 ? "未成年人每天可玩90分钟" : "游戏时间不受限");
                answer = status(1, "ok", rule);
                break;
            }
            case "pay/limit": {
                Map<String, Object> limit = new HashMap<>();
                int age = UserServer.age(idCards.get(p.get("username")));
                int money = Integer.parseInt(p.getOrDefault("pay_money", "0"));
                int type = "1".equals(p.get("is_visitor")) ? 1 : age >= 0 && age < 16 ? 2 : age >= 16 && age < 18 && money > 50 ? 3 : 0;
                limit.put("limit_type", type);
                limit.put("msg", new String[]{"可以充值", "游客不可充值", "未满16周岁不可充值", "单次充值不可超过50元"}[type]);
                answer = status(1, "ok", limit);
                break;
            }
            case "play/time":
            case "pay/money":
            case "report":
                records.add(path + " " + new java.util.TreeMap<>(p));
                answer = status(1, "ok", null);
                break;
            default:
                answer = status(0, "no such path", null);
        }
        AdServer.send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** A server order: the signed five-value form, or the WeChat form with its pre-sign message (url-encoded by the app). */
    static Map<String, Object> order(Map<String, String> p) {
        String no = "" + orders.incrementAndGet();
        Map<String, Object> data = new HashMap<>();
        if (p.containsKey("preSignStr")) {
            String preSign = URLDecoder.decode(p.get("preSignStr"), StandardCharsets.UTF_8).replace("mhtOrderNo=mhtOrderNo", "mhtOrderNo=" + no);
            data.put("order_id", no);
            data.put("sign", "mhtSignType=MD5&mhtSignature=" + md5(preSign + "&STUB_MERCHANT_KEY"));
            return status(1, "ok", data);
        }
        String[] keys = {"ts", "token", "code", "gameId", "goods_id", "goods_num", "channel_id", "channel_type"};
        if (!p.getOrDefault("sign", "").equals(md5(signText(p, keys) + "YOUR_ORDER_SIGN_KEY"))) {
            return status(0, "签名错误", null);
        }
        data.put("order", no);
        data.put("price", p.get("goods_num"));
        data.put("goods_name", "鲜花 " + p.get("goods_num") + " 朵");
        return status(1, "ok", data);
    }

    /** The signed pairs, sorted, each with a trailing "&"; a pair with an empty key or value is left out. */
    static String signText(Map<String, String> p, String... keys) {
        List<String> pairs = new ArrayList<>();
        for (String k : keys) {
            if (!p.getOrDefault(k, "").isEmpty()) {
                pairs.add(k + "=" + p.get(k));
            }
        }
        Collections.sort(pairs);
        return String.join("&", pairs) + (pairs.isEmpty() ? "" : "&");
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, Object> status(int status, String msg, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("status", status);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
