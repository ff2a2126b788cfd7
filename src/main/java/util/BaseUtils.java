/*
 * Static helpers for Android code: sending a message to the Log priority picked by a one-letter
 * level, checking whether a connected network exists, and formatting a double to a fixed number of
 * decimals.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BaseUtils {

    /**
     * level: "v", "d", "i", "w" or "e" (Log priority); anything else logs at debug.
     */
    public static void printLog(String level, String tag, String msg) {
        // A null level throws NullPointerException from the string switch instead of reaching the
        // debug branch.
        switch (level) {
            case "v":
                Log.v(tag, msg);
                break;
            case "i":
                Log.i(tag, msg);
                break;
            case "w":
                Log.w(tag, msg);
                break;
            case "e":
                Log.e(tag, msg);
                break;
            default:
                Log.d(tag, msg);
                break;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null)
            return false;
        // With no active network, getActiveNetworkInfo returns null, and that counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Rounded half up to scale decimals: 12.345 and 2 give "12.35", 3 and 2 give "3.00".
     */
    public static String getScaleToString(double value, int scale) {
        // BigDecimal.valueOf starts from the double's shortest decimal text, so 12.345 rounds as
        // written and not from its binary value. toPlainString keeps exponent notation out of the
        // result.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
