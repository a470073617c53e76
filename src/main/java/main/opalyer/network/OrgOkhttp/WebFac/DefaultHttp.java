/*
 * Builds and runs blocking HTTP requests with HttpURLConnection. A factory method picks the HTTP
 * method, the caller chains url, setParam and setExpress onto the Request, and then
 * getResultSynBeString opens the connection, writes any form body and reads the reply. Params and
 * express values stay in separate maps until the URL is built, where they are merged only for a
 * GET.
 */
package main.opalyer.network.OrgOkhttp.WebFac;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The game server's requests. A GET sends its params and express values in the URL; a POST sends
 * its params as a form and its express values in the URL.
 */
public class DefaultHttp {

    public Request createGet() {
        return new Request("GET");
    }

    public Request createPostEncrypt() {
        return new Request("POST");
    }

    public static class Request {
        private final String method;
        private String url;
        /**
         * Both maps add up across calls; a later putAll with the same key replaces its value, and
         * nothing clears them.
         */
        private final Map<String, String> params = new HashMap<>();
        private final Map<String, String> express = new HashMap<>();

        Request(String method) {
            this.method = method;
        }

        public Request url(String url) {
            this.url = url;
            return this;
        }

        public Request setParam(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        public Request setExpress(Map<String, String> express) {
            this.express.putAll(express);
            return this;
        }

        /**
         * Runs the request on the calling thread: the body, or null when it fails.
         */
        public String getResultSynBeString() {
            HttpURLConnection conn = null;
            try {
                // Copying express means it keeps only its own entries if the same Request is run
                // again. For a GET, params are added after express, so on a shared key the param
                // wins: express a=1 and params a=2 send a=2.
                Map<String, String> inUrl = new HashMap<>(express);
                if (method.equals("GET")) {
                    inUrl.putAll(params);
                }
                String query = encode(inUrl);
                // With no query values the bare url is used, so no trailing '?' is added.
                conn = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
                // Timeouts are in milliseconds: 15 s to connect and 8 s between reads. Running
                // past either throws an IOException subclass, which the catch turns into null.
                conn.setReadTimeout(8000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod(method);
                // Output must be enabled before getOutputStream is called. The body uses the same
                // encoding as the query string.
                if (method.equals("POST")) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(encode(params).getBytes("UTF-8"));
                    out.close();
                }
                // Any status but 200, including other 2xx codes, gives null without reading the
                // body.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // disconnect runs on every path, including the early null returns.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Joins entries as key=value with '&' in the map's iteration order, which a HashMap leaves
         * unspecified. A null value becomes empty. Example: {q=a b, n=null} gives q=a+b&n= in some
         * order, since URLEncoder writes a space as '+'.
         */
        private static String encode(Map<String, String> map) throws UnsupportedEncodingException {
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (s.length() > 0) {
                    s.append('&');
                }
                s.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return s.toString();
        }
    }
}
