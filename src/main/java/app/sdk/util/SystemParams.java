/*
 * Builds a CgAdSystemParam snapshot of device and app state for one call, reading from the context
 * held by CgInitContentProvider and from the SDK config. It collects orientation, real screen
 * size, app version, second-based timestamps and timezone offset, network type, the first-day flag
 * from ReadRecordUtil, login status, device identity, the default browser and the SIM carrier.
 * Lookups that throw NameNotFoundException are logged and leave their own fields unset, while the
 * remaining fields are still filled.
 */
package app.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import app.net.http.NetworkUtil;

import com.velnelia.cgad.CgAdSdk;
import com.velnelia.cgad.ad.data.CgAdSystemParam;
import com.velnelia.cgad.util.CgInitContentProvider;

import java.util.Calendar;
import java.util.List;

public class SystemParams {
    public static CgAdSystemParam create() {
        CgAdSystemParam result = new CgAdSystemParam();

        // Screen
        int orientation = CgInitContentProvider.context.getResources().getConfiguration().orientation;
        // Portrait maps to 2 and landscape to 1; any other orientation value leaves ad_direction
        // unset.
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            result.set$ad_direction(2);
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            result.set$ad_direction(1);
        
        // ScreenSize
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Point point = new Point();
            WindowManager windowManager = (WindowManager) CgInitContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // getRealSize reports the full display area including system bars and is available
            // from API 17; older devices fall back to getWidth and getHeight below.
            display.getRealSize(point);

            result.set$screen_width(point.x);
            result.set$screen_height(point.y);
        }else{
            WindowManager wm = (WindowManager) CgInitContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();//手机屏幕的宽度
            int height = wm.getDefaultDisplay().getHeight();//手机屏幕的高度

            result.set$screen_width(width);
            result.set$screen_height(height);
        }
        // Requires CgAdSdk to be initialized with a config, since getConfig is dereferenced
        // directly here and below.
        result.set$lib(CgAdSdk.getInstance().getConfig().getLibName());
        result.set$lib_method("代码埋点");
        result.set$lib_version("1.0");

        // App version
        try {
            PackageManager manager = CgInitContentProvider.context.getPackageManager();
            // Looks up this app's own package to read its versionName.
            PackageInfo info = manager.getPackageInfo(CgInitContentProvider.context.getOpPackageName(), 0);
            String versionName = info.versionName;
            result.set$app_version(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Timestamp
        result.set$timestamp(System.currentTimeMillis() / 1000);

        // Timezone offset
        result.set$timezone_offset(Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis())/1000);

        // OS
        result.set$os("Android");
        result.set$os_version(Build.VERSION.RELEASE);

        // Wifi（网络状态为 1 时表示 WiFi）
        int networkType = NetworkUtil.getNetworkType(CgInitContentProvider.context);
        // NetworkUtil reports WiFi as type 1, so wifi is 1 only then and 0 for every other type,
        // while network_type keeps the text description.
        result.set$wifi(networkType == 1 ? 1 : 0);
        result.set$network_type(NetworkUtil.describeNetworkType(networkType));

        // 是否首日
        result.set$is_first_day(ReadRecordUtil.isFirstDay()? 1 : 0);

        // Without a registered param request callback, the login status defaults to 0.
        if(CgAdSdk.getInstance().getConfig().getCgAdParamRequestCallback() != null) {
            result.set$is_login_id(CgAdSdk.getInstance().getConfig().getCgAdParamRequestCallback().getLoginStatus());
        }else{
            result.set$is_login_id(0);
        }

        result.set$device_id(DeviceUtil.getDeviceId());
        result.set$manufacturer(Build.MANUFACTURER);
        result.set$model(Build.MODEL);
        // Dividing milliseconds by 1000 with integer division drops the fraction, giving whole
        // seconds like the timestamp field.
        result.set$add_time(System.currentTimeMillis() / 1000);
        // 浏览器名称、版本
        try {
            PackageManager packageManager = CgInitContentProvider.context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Resolves activities that can handle a browsable VIEW intent and takes the first
            // match as the browser; an empty result leaves the browser fields unset.
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            if (resolveInfoList.size() > 0) {
                String packageName = resolveInfoList.get(0).activityInfo.packageName;
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                // 浏览器名称
                String browserName = packageManager.getApplicationLabel(applicationInfo).toString();
                // 浏览器版本
                String browserVersion = packageInfo.versionName;

                result.set$browser(browserName);
                result.set$browser_version(browserVersion);
            }

        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // 运营商
        TelephonyManager telManager = (TelephonyManager) CgInitContentProvider.context.getSystemService(Context.TELEPHONY_SERVICE);
        //1. 先获取sim卡运营商 如果有就获取到运营商的名称
        String simOperator = telManager.getSimOperator();

        // The SIM operator code is matched against fixed codes, with three codes sharing one
        // label; an unmatched or empty code leaves carrier unset.
        if (simOperator != null) {
            switch (simOperator) {
                case "46000":
                case "46002":
                case "46007":
                    result.set$carrier("中国移动");
                    break;
                case "46001":
                    result.set$carrier("中国联调");
                    break;
                case "46003":
                    result.set$carrier("中国电信");
                    break;
                default:
                    break;
            }
        }


        return result;
    }
}
