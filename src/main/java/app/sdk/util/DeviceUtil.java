package app.sdk.util;

import android.provider.Settings;

import com.velnelia.cgad.util.CgInitContentProvider;

public class DeviceUtil {
    /**
     * The device's ANDROID_ID, or "" when it can't be read.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(CgInitContentProvider.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
