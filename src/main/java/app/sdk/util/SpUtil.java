/*
 * Gives static access to one private SharedPreferences file, opened lazily from the context held
 * by CgInitContentProvider. Objects are stored by serializing them to JSON strings through
 * JsonUtil. Writes use apply, so they take effect in memory at once and reach disk asynchronously.
 */
package app.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnelia.cgad.util.CgInitContentProvider;

import java.util.Map;

/**
 * SharedPreferences管理工具类。
 */
public class SpUtil {
    /**
     * 阅读记录的存储键
     */
    public static String readRecordKey = "KEY_OF_READ_RECORD";


    public static volatile SharedPreferences prefs;

    /**
     * Double-checked locking on the volatile field opens the file at most once; the provider's
     * context must already be set.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (SpUtil.class) {
                if (prefs == null) {
                    prefs = CgInitContentProvider.context.getSharedPreferences("CG_SDK_SP", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    public static void remove(final String key) {
        SharedPreferences sp = getPrefs();
        // Skips creating an editor when the key is absent.
        if (sp.contains(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void putString(final String key, final String value) {
        SharedPreferences sp = getPrefs();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static <T> void putObject(String key, T obj) {
        String json = JsonUtil.toJson(obj);
        putString(key, json);
    }

    public static <T> T getObject(String key, Class<T> clazz) {
        SharedPreferences prefs = getPrefs();
        String json = prefs.getString(key, "");
        // A missing key yields the default empty string, so both absent and empty values return
        // null, as do JSON strings that fail to parse.
        if (json != null && !json.isEmpty()) {
            return JsonUtil.fromJson(json, clazz);
        }
        return null;
    }

    public static int count() {
        return getPrefs().getAll().size();
    }

    public static Map<String, ?> getAll() {
        Map<String, ?> map = null;
        try {
            map = getPrefs().getAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
