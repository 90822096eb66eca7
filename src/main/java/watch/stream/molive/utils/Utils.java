/*
 * Small helpers over a Context: connectivity, resource lookups, dp to pixel scaling, and a check
 * that a string parses as an int.
 */
package watch.stream.molive.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

public class Utils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no connectivity service and having no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales by screen density: at density 2.0, 16 dp gives 32 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static boolean tryParseInt(String value) {
        try {
            // Null, "1.5" and "2147483648" all throw NumberFormatException and give false; "-12"
            // gives true.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
