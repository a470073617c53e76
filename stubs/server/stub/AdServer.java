package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Stand-in for the ad server, http://[env-]api.adserver.example/advertisement/ (an ad service, not
 * rebuilt here). It holds a few apps with their secrets and ads, and the private key whose public
 * half is the app's setting ad_public_key. Start: AdServer.start(80) in the tests, or its main.
 */
public class AdServer {
    static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAL8b7hVGqqvVRStTWWmpyNany70f44XuC67wbOBgS2hLg/KMc1soTQYRAu/0FcotV+cAASMCysCPm3+pc5Kkjo5//Ys2M6fay+ENuHzUJ6TZWVwwaOXpWSi+vMSOV5HVVmaMUOPaTEvU/EpNosls4CXHvPrUFuqIBP5gtzGuFX3tAgMBAAECgYAZ1hDN14vjRyXewZno6wc33d9xZgpAZPo3YFGX0+zd4Lep5ssBm+Ut2Mbo4brAZnjnxdxhe1MlzURccfAp9w0+glT2j2ZdVXjsoOsS7WCk33tz5sJpx9kxhyJ3+w5xLT0kCfE6Hm78IlVkM+aU4ibgyHXtRe7LG13XprbAUmfJAQJBAPogIpbi8Mc1BQzxx4CsXRKsADEZv10WAcOVI75ldI+fp2/LzPdjTBRIzVuhKuasiHbmlPe70DInGSg42JmO/ZECQQDDmPZOu3xeasOtzS9cZK2YNNTw6TKAnmrQgesVVjIzYs089cYb22cKDC1GwiVDow9oc8MEzi+njSLsB1U7ljydAkEAk+JEESoEagNzBQA+kFlYfh2rz1wFxKeqS1T2WS/rBq/Cc1rvyKSw6p1QrYhQsSn5VTNniEFHCyAKw7k4dzIPwQJAF3t5tqIToFI5A9iqYvFDVg6hsfqNMZvTPw0Z6AndJQYrlbH8AsQobrBfjysnxiMBaozbUOxgFEGBe8y1kt3KkQJBAJdIyuH5RGUdKyCTxs8MKMrX38Ev0TvY45G43ZgLwC7paLbHlvCWOx39VJQsg/sWZ3frIsApj1euIrdtWfcWKug=";
    public static final String MEDIA = "http://api.adserver.example/advertisement/media/";

    /** The decrypted reports, in the order they came. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    static final Map<String, String> secrets = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> ads = new HashMap<>();
    static HttpServer server;

    static {
        app("app-demo", "demo-secret-7f3a",
                ad("AD1001", "h1.mp4", "v1.mp4", "h1.png", "v1.png", "15", false),
                ad("AD1002", "h2.mp4", "v2.mp4", "h2.png", "v2.png", "10", true));
        app("app-landscape", "landscape-secret", ad("AD2001", "h3.mp4", null, "h3.png", null, "5", true));
        app("app-image", "image-secret", ad("AD3001", null, null, "h4.png", "v4.png", "5", false));
    }

    static void app(String appId, String secret, Map<String, Object>... list) {
        secrets.put(appId, secret);
        List<Map<String, Object>> l = new ArrayList<>();
        Collections.addAll(l, list);
        ads.put(appId, l);
    }

    static Map<String, Object> ad(String no, String videoH, String videoV, String imageH, String imageV, String overTime, boolean closeEveryTime) {
        Map<String, Object> ad = new HashMap<>();
        ad.put("advertisingNo", no);
        ad.put("applicationNo", "APP-" + no);
        ad.put("jumpAddress", "https://www.example.com/ad/" + no);
        ad.put("videoHorizontalUrl", videoH == null ? null : MEDIA + videoH);
        ad.put("videoVerticalUrl", videoV == null ? null : MEDIA + videoV);
        ad.put("imageHorizontalUrl", imageH == null ? null : MEDIA + imageH);
        ad.put("imageVerticalUrl", imageV == null ? null : MEDIA + imageV);
        ad.put("imageDownloadUrl", MEDIA + "download.png");
        ad.put("mute", false);
        ad.put("overTime", overTime);
        ad.put("closeEveryTime", closeEveryTime);
        return ad;
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return; // already served on this machine
        }
        server.createContext("/advertisement/", AdServer::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/advertisement/".length());
        if (path.startsWith("media/")) {
            if (!path.endsWith(".png")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            send(ex, 200, "image/png", png(path.hashCode()));
            return;
        }
        String query = "POST".equals(ex.getRequestMethod())
                ? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : ex.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        Map<String, Object> answer = new HashMap<>();
        String json = decrypt(params.get("auth"));
        if (path.equals("advertisingInfo/getAdvertisingInfoRandom")) {
            String secret = secrets.get(params.get("appId"));
            if (secret == null || json == null
                    || !secret.equals(JsonParser.parseString(json).getAsJsonObject().get("appSecret").getAsString())) {
                answer.put("code", 401);
                answer.put("message", "unknown app or bad auth");
            } else {
                List<Map<String, Object>> list = ads.get(params.get("appId"));
                answer.put("code", 200);
                answer.put("message", "ok");
                answer.put("data", list.get(new Random().nextInt(list.size())));
            }
        } else if (path.equals("v1/advertisementReport/reportInfo")) {
            if (json == null) {
                answer.put("code", 400);
                answer.put("message", "bad auth");
            } else {
                reports.add(json);
                answer.put("code", 200);
                answer.put("data", "ok");
            }
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    /** RSA/PKCS1 in 128-byte blocks, as the SDK encrypts with the matching public key; null when it fails. */
    static String decrypt(String auth) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] data = Base64.getMimeDecoder().decode(auth);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int off = 0; off < data.length; off += 128) {
                out.write(cipher.doFinal(data, off, Math.min(128, data.length - off)));
            }
            return out.toString(StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(seed & 0xFFFFFF));
        g.fillRect(0, 0, 32, 18);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
