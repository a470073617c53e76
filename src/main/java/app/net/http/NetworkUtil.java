/*
 * Classifies the device's current data connection into a small integer code and turns that code
 * into a display label. getNetworkType returns 0 with no active connection, 1 for Wi-Fi, 2 to 5
 * for the cellular generation, and -1 when the connection or its generation cannot be placed.
 * describeNetworkType maps these same codes to text. From Android N on, the code reads network
 * capabilities and the telephony data type. Older versions use the legacy NetworkInfo type and
 * subtype, with the same cellular grouping in both paths.
 */
package app.net.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.velnelia.cgad.util.CgInitContentProvider;

public class NetworkUtil {
    /**
     * Turns a code from getNetworkType into a label: 0 means not connected and -1 unknown, and the
     * rest name Wi-Fi or a generation. Any other value gives an empty string.
     */
    public static String describeNetworkType(int networkType){
        String networkTypeDes = "";
        switch (networkType){
            case 0:
                networkTypeDes = "网络未连接";
                break;
            case 1:
                networkTypeDes = "wifi";
                break;
            case 2:
                networkTypeDes = "2G";
                break;
            case 3:
                networkTypeDes = "3G";
                break;
            case 4:
                networkTypeDes = "4G";
                break;
            case 5:
                networkTypeDes = "5G";
                break;
            case -1:
                networkTypeDes = "未知";
                break;
        }
        return networkTypeDes;
    }

    /**
     * Only the lint warning is suppressed. At runtime, getActiveNetwork still needs the
     * network-state permission, and getDataNetworkType needs the phone-state permission.
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities API and getDataNetworkType are used only from API 24 up, where both
        // exist. This branch gets its ConnectivityManager from CgInitContentProvider.context
        // rather than the argument. The argument is still used for TelephonyManager and for the
        // pre-N path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectivityManager connect = (ConnectivityManager) CgInitContentProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network networkInfo = connect.getActiveNetwork();
            final NetworkCapabilities netWorkCapabilities = connect.getNetworkCapabilities(networkInfo);
            // No active network, or one whose capabilities are unavailable, returns 0.
            if (null == networkInfo || null == netWorkCapabilities) {
                return netType;
            } else {
                // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular
                // transport counts as 1.
                if (netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    netType = 1;
                } else if (netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = 0;
                    // If this call throws, for example a SecurityException without the phone-state
                    // permission, networkType stays 0. That equals NETWORK_TYPE_UNKNOWN, so the
                    // method returns -1.
                    try {
                        networkType = telephonyManager.getDataNetworkType();
                    }catch (Exception exception){
                        exception.printStackTrace();
                    }

                    if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        return -1;
                    }

                    // Groups radio technologies by generation. NR is 5 and LTE 4. The HSPA, UMTS,
                    // EVDO and eHRPD family is 3, and GPRS, EDGE, CDMA, 1xRTT and iDEN are 2. Any
                    // other type returns -1.
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_NR:
                            netType = 5;
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = 2;
                            break;
                        default:
                            netType = -1;
                            break;
                    }
                } else {
                    // A connection over any transport other than Wi-Fi or cellular, such as
                    // Ethernet, returns -1.
                    netType = -1;
                }
            }
        } else {
            // Before N, a network that is only connecting still counts as connected and gets
            // classified.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                netType = 0;
            } else {
                int nType = networkInfo.getType();
                switch (nType) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // Uses the same subtype grouping as the capabilities branch, so both paths
                        // give matching codes for the same radio technology.
                        switch (networkInfo.getSubtype()) {

                            case TelephonyManager.NETWORK_TYPE_NR:
                                netType = 5;
                                break;

                            //3G
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                                netType = 3;
                                break;
                            //4G
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netType = 4;
                                break;
                            //2G
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netType = 2;
                                break;
                            default:
                                netType = -1;
                                break;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netType = 1;
                        break;
                    // Any other legacy type, such as Ethernet or Bluetooth, returns -1.
                    default:
                        netType = -1;
                        break;
                }
            }
        }
        return netType;
    }
}
