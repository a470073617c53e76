/*
 * Small HTTP helper built on HttpURLConnection. It builds the ad server URL from the SDK config,
 * applies shared connection settings, and encrypts request parameters with the configured RSA
 * public key. It then sends GET or POST form requests whose JSON response is parsed into a
 * caller-given type. sendRequest posts onStart, runs the request as a ThreadHelper background task
 * and delivers the outcome through runOnMain. encryptParam and buildQueryString prepare the
 * message before postRequest, as AdReporter uses them. downloadFile fetches a URL on its own
 * thread into the external cache directory, naming the file after the URL's last path segment.
 */
package app.net.http;

import app.sdk.core.task.AdTask;
import app.sdk.util.JsonUtil;
import app.sdk.util.ThreadHelper;

import android.util.Base64;
import android.util.Log;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.util.CgInitContentProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClient {

    /**
     * sendRequest only compares requestType with these two values; postRequest and getRequest
     * supply them through the getters.
     */
    public static int GET_REQUEST_TYPE = 0x11;
    public static int getGetRequestType() {
        return GET_REQUEST_TYPE;
    }

    public static int POST_REQUEST_TYPE = 0x12;
    public static int getPostRequestType() {
        return POST_REQUEST_TYPE;
    }

    /**
     * With env set to, say, test, the host gets a test- prefix, while a null or empty env gives
     * the bare host. The config is read again on each call, and callers append apiPath directly
     * after the trailing slash.
     */
    public static String getBaseUrl() {
        return  "http://" + ((CgAdSdk.getInstance().getConfig().getEnv()==null || CgAdSdk.getInstance().getConfig().getEnv().isEmpty()) ? "" : (CgAdSdk.getInstance().getConfig().getEnv() + "-"))  + "api.adserver.example/advertisement/";
    }

    /**
     * sendRequest and downloadFile both call this before connect(). A custom hostname verifier and
     * SSL socket factory are installed only on HTTPS connections, and only when the config
     * supplies both.
     */
    public static void applyConnectionDefaults(HttpURLConnection conn) {
        conn.setReadTimeout(8000);       //读取超时,单位毫秒
        conn.setConnectTimeout(15000);     //连接超时,单位毫秒
        conn.setDoInput(true);          //允许输入
        conn.setUseCaches(false);     //不使用缓存
        conn.setRequestProperty("Connection", "Keep-Alive");       //持续连接
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        if(CgAdSdk.getInstance().getConfig()!=null){
            HostnameVerifier hostnameVerifier =  CgAdSdk.getInstance().getConfig().getHostnameVerifier();
            SSLSocketFactory sslSocketFactory =  CgAdSdk.getInstance().getConfig().getSslSocketFactory();
            if (conn instanceof HttpsURLConnection && hostnameVerifier!=null && sslSocketFactory!=null) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;

                httpsConn.setHostnameVerifier(hostnameVerifier);
                httpsConn.setSSLSocketFactory(sslSocketFactory);
            }
        }
    }

    /**
     * Returns null if any step throws, such as a bad key, a JSON failure or an encoding error, so
     * callers must check for null.
     */
    public static <T> String encryptParam(T param){
        String authStr=null;
        try {
            // The config's public key must be Base64 text of an X.509 SubjectPublicKeyInfo
            // encoding, as X509EncodedKeySpec requires.
            byte []decode = Base64.decode(CgAdSdk.getInstance().getConfig().getPublicKey(), Base64.DEFAULT);

            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decode);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey keyPublic = keyFactory.generatePublic(keySpec);
            // 对数据加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyPublic);

            String uploadJson = JsonUtil.toJson(param);
            Log.v(CgAdSdk.logTag, "uploadJson: " + uploadJson);
            byte[] data = uploadJson.getBytes("UTF-8");

            // RSA with PKCS#1 padding encrypts only a limited number of bytes per call. The JSON
            // is therefore cut into chunks of at most 117 bytes, each chunk is encrypted on its
            // own, and the ciphertexts are concatenated. For 300 bytes that means chunks of 117,
            // 117 and 66 and three doFinal calls. The stream's starting size of 351 is only a
            // guess, and it grows because each ciphertext block has the key's modulus size.
            final int MAX_ENCRYPT_BLOCK= 117;
            int inputLen = data.length;
            int offSet = 0;
            byte[] cache;
            ByteArrayOutputStream out = new ByteArrayOutputStream(MAX_ENCRYPT_BLOCK * (inputLen / MAX_ENCRYPT_BLOCK + (inputLen % MAX_ENCRYPT_BLOCK == 0 ? 0 : 1)));

            int i = 0;
            // 对数据分段加密
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(data, offSet, inputLen - offSet);
                }
                out.write(cache);
                i++;
                // offSet is recomputed from the chunk count, so after chunk i it is i*117, and the
                // loop ends once it reaches inputLen.
                offSet = i * MAX_ENCRYPT_BLOCK;
            }
            out.close();
            byte[] encryptedData = out.toByteArray();
            // Base64.DEFAULT inserts line breaks into long output. URLEncoder.encode then escapes
            // those breaks along with +, / and =, so the value can go into a form body as it is.
            String encodeToString = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            authStr = URLEncoder.encode(encodeToString);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(CgAdSdk.logTag, "param encrypt fail."+ e.toString());
        }
        return authStr;
    }
    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order, and encodes
     * neither side. An empty map gives an empty string, and a null value is written as the text
     * null. For a HashMap holding appId=7 and auth=X, the result may be appId=7&auth=X or the
     * reverse order.
     */
    public static String buildQueryString(Map<String,String> originalMap) {
        String key;
        String value;
        StringBuilder formatStr = new StringBuilder();
        Iterator<String> keyIterator = originalMap.keySet().iterator();

        while(keyIterator.hasNext()) {
            key = keyIterator.next();
            if (formatStr.length() != 0) {
                formatStr.append("&");
            }
            value = originalMap.get(key);
            formatStr.append(key).append("=").append(value);
        }
        return formatStr.toString();
    }

    /**
     * For POST, queryString is sent as the request body; getRequest instead appends it after a ?
     * on the URL. Both resolve apiPath against getBaseUrl().
     */
    public static <T> void postRequest(String apiPath, String queryString, Type type, AdRequestCallback<T> callback) {
        sendRequest(HttpClient.getPostRequestType(), getBaseUrl()+apiPath, queryString, type, callback);
    }

    public static <T> void getRequest(String apiPath, String queryString, Type type, AdRequestCallback<T> callback) {
        sendRequest(HttpClient.getGetRequestType(), getBaseUrl()+apiPath, queryString, type, callback);
    }

    /**
     * Returns at once. callback.onStart is queued through runOnMain before the background task is
     * queued. Afterwards one of onSuccess or onFailure is posted through runOnMain.
     */
    public static <T> void sendRequest(final int requestType, final String server_url, final String message, final Type type, final AdRequestCallback<T> callback) {

        Log.d(CgAdSdk.logTag, "url: " + server_url);

        final ThreadHelper threadHelper = new ThreadHelper();
        threadHelper.runOnMain(new AdTask(){
            @Override
            public void run() {
                callback.onStart();
            }
        });
        threadHelper.runInBackground(new AdTask() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder builder = new StringBuilder();

                String reqUrl;
                try {
                    if(requestType == HttpClient.getPostRequestType()){
                        reqUrl = server_url;
                    }else{
                        reqUrl = server_url+"?"+message;
                    }

                    URL url = new URL(reqUrl);

                    conn = (HttpURLConnection) url.openConnection();

                    applyConnectionDefaults(conn);

                    // Output is enabled only for POST, and it must be set before connect(). The
                    // method is GET only for the GET type.
                    conn.setDoOutput(requestType == HttpClient.getPostRequestType());
                    conn.setRequestMethod(requestType == HttpClient.getGetRequestType() ? "GET" : "POST");

                    conn.connect();
                    //写数据
                    if(requestType== HttpClient.getPostRequestType()){
                        OutputStream outStream = conn.getOutputStream();
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));
                        bw.write(message);
                        bw.flush();
                    }
                    //读数据
                    final int res = conn.getResponseCode();
                    // Any status other than 200, including other 2xx codes, is a failure whose
                    // message carries the code; the body is not read.
                    if (res != 200) {
                        conn.disconnect();
                        threadHelper.runOnMain(new AdTask() {
                            @Override
                            public void run() {
                                callback.onFailure(new Exception("错误响应:" + res));
                            }
                        });
                    } else {
                        InputStream is = conn.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);

                        // Lines are joined without their line breaks, which JSON parsing
                        // tolerates, and the reader decodes with the platform default charset.
                        BufferedReader br = new BufferedReader(isr);
                        String line = "";

                        while ((line = br.readLine()) != null) {
                            builder.append(line);
                        }
                        // A body that parses to null, such as an empty body, becomes onFailure
                        // inside the runOnMain task.
                        final T result = JsonUtil.fromJson(builder.toString(), type);
                        threadHelper.runOnMain(new AdTask() {
                            @Override
                            public void run() {

                                if (result == null) {
                                    callback.onFailure(new Exception("结果为空"));
                                } else {
                                    callback.onSuccess(result);
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e("net error", "网络请求错误");
                    threadHelper.runOnMain(new AdTask() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }

                }
            }
        });
    }

    /**
     * Maps a URL path to a file with the same last segment inside the external cache directory, so
     * /covers/a/b.png gives b.png. URL.getFile keeps any query, so /b.png?v=2 gives b.png?v=2. If
     * getExternalCacheDir returns null, the result is a relative file of that name. Returns null
     * only when an exception is thrown, for example for a null path.
     */
    public static File getCacheFile(String urlFilePath) {
        File cacheFile = null;
        try {
            String fileName = urlFilePath.substring(urlFilePath.lastIndexOf(File.separatorChar) + 1);
            File cachedFileDir = CgInitContentProvider.context.getExternalCacheDir();

            cacheFile = new File(cachedFileDir, fileName);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return cacheFile;
    }

    /**
     * Starts a new thread and returns at once without reporting completion, so callers find the
     * result only by checking the file at getCacheFile. cached overrides the no-cache default set
     * in applyConnectionDefaults for this download.
     */
    public static void downloadFile(final String filePath, final boolean cached)  {

        new Thread(){
            @Override
            public void run(){
                InputStream inputStream = null;
                HttpURLConnection urlConnection = null;
                FileOutputStream fileOutputStream = null;
                File file = null;
                BufferedInputStream bfi = null;
                try {

                    URL url = new URL( filePath );
                    urlConnection = (HttpURLConnection)url.openConnection();

                    applyConnectionDefaults(urlConnection);

                    urlConnection.setUseCaches(cached);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "utf-8");

                    urlConnection.connect();

                    // The name depends only on the URL path's last segment, so two URLs ending in
                    // the same name write to the same file.
                    file = getCacheFile(urlConnection.getURL().getFile());

                    if(file==null){
                        return;
                    }

                    // keep the cache folder small: once it holds more than 20 files, drop the first 10
                    File cacheDir = file.getParentFile();
                    if(cacheDir!=null && cacheDir.exists()){
                        // listFiles gives no fixed order, so which ten files are removed depends
                        // on the file system.
                        File[] files = cacheDir.listFiles();
                        if(files!=null && files.length>20){
                            for(int i=0;i<10;i++){
                                File fl = files[i];
                                if(fl!=null&&fl.exists()){
                                    fl.delete();
                                }
                            }
                        }
                    }

                    int responseCode = urlConnection.getResponseCode();
                    urlConnection.getHeaderFields();
                    // Only a 200 response creates or overwrites the file. On any other code
                    // nothing is written, and an existing file of that name is kept.
                    if(responseCode == 200){
                        fileOutputStream = new FileOutputStream(file);
                        inputStream = urlConnection.getInputStream();
                        urlConnection.getContentLength();

                        bfi = new BufferedInputStream(inputStream);
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        // Copies the stream in reads of up to 1024 bytes until read returns -1.
                        while ((len = bfi.read(bytes)) != -1) {
                            fileOutputStream.write(bytes, 0, len);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // drop the partly written file, so no broken cover stays in the cache
                    if(fileOutputStream!=null){
                        file.delete();
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    // The streams are closed after the connection is disconnected, and all closes
                    // share one try, so an IOException from one close skips the closes after it.
                    try {
                        if(fileOutputStream!=null) {
                            fileOutputStream.close();
                        }
                        if(inputStream!=null) {
                            inputStream.close();
                        }
                        if(bfi!=null){
                            bfi.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

}
