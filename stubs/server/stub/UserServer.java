/*
 * Serves the /apiuser/ paths from JSON request bodies and holds accounts in a static map for the
 * life of the process; it takes today's date from clock(), so a test that sets now changes the
 * holiday answer and every age it works out.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the user server, https://[env-]api.host.example/apiuser/ (a sign-in service, not
 * rebuilt here). It keeps the accounts registered with it in memory, works ages out from the ID
 * card's birth date against its own clock, and holds a short list of holidays. Its certificate is
 * the one the build makes (target/stub-keystore.p12). Start: UserServer.start(443, keystore) in
 * the tests, or its main.
 */
public class UserServer {
    /** The server's clock; null means the machine's. */
    public static volatile LocalDateTime now;
    /** The host name the last request was sent to. */
    public static volatile String lastHost;

    static final List<String> HOLIDAYS = Arrays.asList("2026-01-01", "2026-05-01", "2026-10-01", "2026-10-02", "2026-10-05", "2027-01-01");
    static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    /** loginName: password, ID card, user name, uid */
    static final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    static final AtomicLong uids = new AtomicLong(10000);
    static final Random random = new Random();
    static HttpsServer server;

    public static synchronized void start(int port, String keystore) throws Exception {
        if (server != null) {
            return;
        }
        server = https(port, keystore, "/apiuser/", UserServer::handle);
    }

    /**
     * An https server on 127.0.0.1 with the certificate the build makes for the stand-ins' host
     * names; null when the port is taken (already served on this machine).
     */
    static HttpsServer https(int port, String keystore, String context, HttpHandler handler) throws Exception {
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return null;
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext(context, handler);
        https.start();
        return https;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), args[1]);
    }

    static LocalDateTime clock() {
        return now != null ? now : LocalDateTime.now();
    }

    static void handle(HttpExchange ex) throws IOException {
        lastHost = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath().substring("/apiuser/".length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        Map<String, Object> answer;
        switch (path) {
            case "v1/independent/user/registerUser":
                answer = register(in.get("loginName").getAsString(), in.get("loginPassword").getAsString(),
                        in.get("userName").getAsString(), in.get("idCard").getAsString());
                break;
            case "v1/independent/user/login":
                answer = login(in.get("loginName").getAsString(), in.get("loginPassword").getAsString());
                break;
            case "v1/independent/user/getLoginNameRandom": {
                String name;
                do {
                    name = "cg" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                Map<String, Object> user = new HashMap<>();
                user.put("loginName", name);
                user.put("loginPassword", Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8));
                answer = answer(200, "ok", user);
                break;
            }
            case "v1/independent/user/getTodayIsHoliday": {
                LocalDateTime time = clock();
                Map<String, Object> today = new HashMap<>();
                today.put("serverTime", time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                today.put("holiday", HOLIDAYS.contains(time.toLocalDate().toString()));
                answer = answer(200, "ok", today);
                break;
            }
            default:
                answer = answer(404, "no such path", null);
        }
        AdServer.send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    public static Map<String, Object> register(String loginName, String password, String userName, String idCard) {
        if (!loginName.matches("[A-Za-z0-9_]{4,20}") || !password.matches("[A-Za-z0-9].{3,15}")) {
            return answer(500102, "账号或密码格式不正确", null);
        }
        if (birth(idCard) == null) {
            return answer(500107, "身份证号无效", null);
        }
        if (accounts.putIfAbsent(loginName, new String[]{password, idCard, userName, "" + uids.incrementAndGet()}) != null) {
            return answer(500100, "账号已存在", null);
        }
        return answer(200, "ok", "registered");
    }

    static Map<String, Object> login(String loginName, String password) {
        String[] account = accounts.get(loginName);
        if (account == null || !account[0].equals(password)) {
            return answer(500103, "账号或密码错误", null);
        }
        Map<String, Object> user = new HashMap<>();
        user.put("uid", Long.parseLong(account[3]));
        user.put("loginName", loginName);
        user.put("age", age(account[1]));
        return answer(200, "ok", user);
    }

    /** The age by an 18-character ID card's birth date, or -1 when there is none. */
    static int age(String idCard) {
        LocalDate birth = idCard == null ? null : birth(idCard);
        return birth == null ? -1 : Period.between(birth, clock().toLocalDate()).getYears();
    }

    /** The birth date in an 18-character ID card, or null when it can't be read or lies ahead. */
    static LocalDate birth(String idCard) {
        try {
            LocalDate date = LocalDate.parse(idCard.substring(6, 14), BIRTH);
            return idCard.length() == 18 && !date.isAfter(clock().toLocalDate()) ? date : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
