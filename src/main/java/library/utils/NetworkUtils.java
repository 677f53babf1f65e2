/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and
 * whether a given network type counts as fast.
 */
package library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** State of the active network. */
public class NetworkUtils {

    public static NetworkInfo getNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // getActiveNetworkInfo yields null when no network is active, and that case counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /** Wi-Fi and 3G or better are fast; 2G mobile networks are slow. */
    public static boolean isConnectionFast(int type, int subType) {
        if (type == ConnectivityManager.TYPE_WIFI) return true;
        // Any type other than Wi-Fi and mobile, for example Ethernet, is treated as slow.
        if (type != ConnectivityManager.TYPE_MOBILE) return false;
        switch (subType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            // A mobile subtype reported as UNKNOWN counts as slow; any subtype not listed here,
            // such as UMTS or LTE, falls to the default and counts as fast.
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
