/*
 * Fetches the GeoIP answer with OkHttp on a new thread and parses its JSON with Gson into
 * GeoIPModel. It then posts exactly one callback to the main thread.
 */
package watch.stream.molive.geoip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import watch.stream.molive.AppData;
import watch.stream.molive.AppDebug;

/**
 * Asks the GeoIP service (AppData.mGeoIpUrl) where the device is, off the main thread, and
 * answers on the main thread; any failure ends in onGeoIPFailed.
 */
public class GeoIP {
    public static final String TAG = "GeoIP";

    public static void startGetGEOIP(Context context, final GeoIPListener listener) {
        // Created on the calling thread but bound to the main looper, so callbacks land on the
        // main thread wherever startGetGEOIP was called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                GeoIPModel model = null;
                // try-with-resources closes the response on every path; a non-2xx status leaves
                // model null.
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(AppData.mGeoIpUrl).build()).execute()) {
                    if (response.isSuccessful()) {
                        // Gson fills latitude and longitude by matching JSON field names and
                        // ignores fields the model lacks.
                        model = new Gson().fromJson(response.body().string(), GeoIPModel.class);
                    }
                } catch (Exception e) {
                    // Network and parse failures are logged and also end as a null model.
                    AppDebug.logError(e.getMessage());
                }
                final GeoIPModel result = model;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onGeoIPSuccess(result);
                        } else {
                            listener.onGeoIPFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
