/*
 * Wraps one shared default Gson instance for JSON conversion. The Class overload swallows parse
 * errors and returns null, while the Type overload lets Gson's exceptions reach the caller.
 */
package app.sdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtil {
    public static Gson gson;

    static {
        gson = new GsonBuilder().create();
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        T data = null;
        try {
            data = gson.fromJson(json, clazz);
        } catch (Exception ignored) {
            // 解析失败时返回 null
        }
        return data;
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
