package main.opalyer.business.payorder;

import android.content.Context;
import android.provider.Settings;

import java.io.FileOutputStream;
import java.io.IOException;

import main.opalyer.rbrs.OWRFile;

import org.json.JSONArray;
import org.json.JSONException;

public class MyUtils {
    /**
     * The device's ANDROID_ID: apps no longer get the phone's IMEI.
     */
    public static String getIMIE(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Adds a paid entry to the flowers file that SDKLogin.readFlowers sums: a JSON array of
     * [time, sign, "pay", flowers]. A file that can't be read starts again empty.
     */
    public static synchronized void writeFlowers(String path, int flowers, String sign) {
        JSONArray entries;
        try {
            entries = new JSONArray(new OWRFile(path, false).read_string());
        } catch (JSONException e) {
            entries = new JSONArray();
        }
        entries.put(new JSONArray().put(System.currentTimeMillis()).put(sign).put("pay").put(flowers));
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(entries.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
