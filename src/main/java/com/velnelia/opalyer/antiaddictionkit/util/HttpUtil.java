/*
 * Sends JSON-over-HTTP requests to the anti-addiction user API and hands the parsed results back
 * on the main thread. post and get build the full URL from getBaseUrl plus a path. createRequest
 * then posts onStart to the UI thread and opens the connection on a fresh background thread. A 200
 * body is parsed with CgGsonUtil into the caller's type, and onNext or onError is posted back
 * through ThreadSwitchHelper. formatQueryData builds the key=value string that get expects as its
 * message, and checkNetStatus reports connectivity through the activity held by CgAntiAddiction.
 */
package com.velnelia.opalyer.antiaddictionkit.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/**
 * http请求工具类
 */

public class HttpUtil {

    private static String logTag = HttpUtil.class.getSimpleName();

    /**
     * These private codes tell createRequest which HTTP method to use; they are only compared with
     * each other and are never sent.
     */
    private static int REQUEST_TYPE_GET = 0X11;

    private static int REQUEST_TYPE_POST = 0X12;

    private static String getBaseUrl() {
        String env = CgAntiAddiction.getInstance().getEnv();
        return "https://" + ((env != null && !env.isEmpty()) ? (env + "-") : "") + "api.host.example/apiuser/";
    }

    /**
     * 将http请求参数进行设定
     *
     * @param conn 请求参数对应的连接
     */
    private static void setHttpCommonParams(HttpURLConnection conn) {
        // Timeouts are in milliseconds: 8 s to read and 15 s to connect. When either expires, an
        // exception reaches the catch block in createRequest and then onError.
        conn.setReadTimeout(8000);
        conn.setConnectTimeout(15000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Connection", "Keep-Alive");//维持长连接
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        // The JSON content type is sent for GET as well, so POST messages are expected to be JSON
        // strings.
        conn.setRequestProperty("Content-Type", "application/json");
    }

    /**
     * 将参数以key1=value&key2=value... 的形式转化成字符串
     *
     * @param originalMap 传递过来的原始map
     * @return 如key1=value&key2=value... 的形式返回
     */
    public static String formatQueryData(Map<String, String> originalMap) {
        // Joins entries in the map's own iteration order with no URL encoding. For example, {a=1,
        // b=2} gives a=1&b=2 when iterated that way, and an empty map gives an empty string. The &
        // is added only after something has been written, so there is no leading or trailing
        // separator.
        StringBuilder formatStr = new StringBuilder();
        Iterator<String> keys = originalMap.keySet().iterator();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            if (formatStr.length() != 0) {
                formatStr.append("&");
            }
            formatStr.append(key).append("=").append(originalMap.get(key));
        }
        return formatStr.toString();
    }

    /**
     * 使用post请求
     *
     * @param path      连接后缀
     * @param message   请求参数
     * @param typeOfT   数据的type
     * @param callback  最终的回调接口
     * @param <T>       泛型T
     */
    public static <T> void post(final String path, final String message, final Type typeOfT, final NetCallback<T> callback) {
        // path is appended to the base URL as is, and message is written as the request body.
        createRequest(REQUEST_TYPE_POST, getBaseUrl() + path, message, typeOfT, callback);
    }

    /**
     * 使用get请求
     * @param path      连接后缀
     * @param message   请求参数
     * @param typeOfT   数据的type
     * @param callback  最终的回调接口
     * @param <T>       泛型T
     */
    public static <T> void get(final String path, final String message, final Type typeOfT, final NetCallback<T> callback) {
        // message is appended after ? unchanged, so it should already be a query string such as
        // the output of formatQueryData.
        createRequest(REQUEST_TYPE_GET, getBaseUrl() + path, message, typeOfT, callback);
    }

    /**
     * 创建具体的请求
     * @param requestType 请求类型
     * @param server_url 请求地址
     * @param message  请求message
     * @param typeOfT  请求对应的class
     * @param callback 请求最后的回调
     * @param <T>    泛型
     */
    private static <T> void createRequest(final int requestType,final String server_url, final String message, final Type typeOfT, final NetCallback<T> callback) {
        // 输出请求的网址
        Log.d(logTag,"url: "+server_url);
        // onStart is posted to the main handler before the worker thread starts, and every later
        // callback goes to the same queue, so onStart runs before onNext or onError.
        final ThreadSwitchHelper threadSwitchHelper = ThreadSwitchHelper.getInstance();
        threadSwitchHelper.doOnUiThread(new Func0() {
            @Override
            public void call() {
                callback.onStart();
            }
        });

        // Each request gets its own new thread, and all network I/O and JSON parsing happen there,
        // off the main thread.
        threadSwitchHelper.doInBackGround(new Func0() {
            @Override
            public void call() {
                HttpURLConnection conn = null;
                StringBuilder resp = new StringBuilder();
                try {
                    URL url;
                    if (requestType == REQUEST_TYPE_POST) {
                        url = new URL(server_url);
                    } else {
                        url = new URL(server_url + "?" + message);
                    }
                    conn = (HttpURLConnection) url.openConnection();
                    setHttpCommonParams(conn);
                    // Output is enabled only for POST, and this must be set before connect().
                    conn.setDoOutput(requestType == REQUEST_TYPE_POST);
                    conn.setRequestMethod(requestType == REQUEST_TYPE_GET ? "GET" : "POST");
                    conn.connect();
                    //如果是post请求，需要将参数写入输出流
                    if (requestType == REQUEST_TYPE_POST) {
                        // The body is written after connect() and before getResponseCode(), which
                        // is the call that waits for the server's reply.
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
                        bw.write(message);
                        bw.flush();
                    }
                    int responseCode = conn.getResponseCode();
                    // Only 200 counts as success. Any other code, even another 2xx, is reported to
                    // onError with the code in the message.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String temp;
                        // readLine drops line breaks, so a multi-line body is joined into one line
                        // before parsing.
                        while ((temp = br.readLine()) != null) {
                            resp.append(temp);
                        }
                        // Parsing runs on the worker thread. A null result is turned into an error
                        // on the UI thread instead of reaching onNext.
                        final T result = CgGsonUtil.fromJson(resp.toString(), typeOfT);
                        threadSwitchHelper.doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                if (result == null) {
                                    callback.onError(new Exception("结果为空"));
                                } else {
                                    callback.onNext(result);
                                }
                            }
                        });
                    } else {
                        conn.disconnect();
                        threadSwitchHelper.doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                callback.onError(new Exception("错误响应:" + responseCode));
                            }
                        });
                    }
                } catch (final Exception e) {
                    // Any exception from building the URL through parsing, including timeouts,
                    // ends up here and is passed unchanged to onError on the UI thread.
                    Log.e("net error", "网络请求错误");
                    threadSwitchHelper.doOnUiThread(new Func0() {
                        @Override
                        public void call() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // conn stays null if building the URL or opening the connection failed, so it
                    // is checked before disconnecting.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }


    /**
     * 检查网络的连接状态
     * @return true 网络已经连接；false 网络未连接
     */
    public static boolean checkNetStatus() {
        // With no live activity or no ConnectivityManager the method returns true, so an unknown
        // state counts as connected. Only an absent or unavailable active network gives false.
        Activity activity = CgAntiAddiction.getInstance().getActivityWeakReference().get();
        boolean result = true;
        if (activity != null) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                result = networkInfo != null && networkInfo.isAvailable();
            }
        }
        return result;
    }
}
