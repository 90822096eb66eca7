/*
 * Sends one JSON POST with OkHttp and returns the response text, or null when the status is not
 * 2xx or any step throws. doInBackground builds a client with 30-second connect and read timeouts.
 * It then posts getBody() to getApiUrl() with getToken() in a "token" header. These three getters
 * are the only inputs to the request, so a subclass that overrides them sets the endpoint, header
 * and payload.
 */
package watch.stream.molive.async;

import android.content.Context;
import android.util.Log;

import com.vietkite.inads.task.InAdsRequestTask;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AppRequest extends InAdsRequestTask<Void,String,String> {
    private Context ctx;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    private static final String TAG = "AppRequest";

    public AppRequest(Context ctx){
        this.ctx = ctx;
    }

    public String getApiUrl(){
        return "";
    }

    public String getToken(){
        return "";
    }

    public String getBody(){
        return " ";
    }

    @Override
    protected String doInBackground(Void... voids) {
        Response response = null;
        try {
            final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
            okBuilder.connectTimeout(30, TimeUnit.SECONDS);
            okBuilder.readTimeout(30, TimeUnit.SECONDS);
            final OkHttpClient client = okBuilder.build();
            final RequestBody body = RequestBody.create(JSON, getBody());
            final Request request = new Request.Builder()
                    .url(getApiUrl())
                    .addHeader("token", getToken())
                    .post(body)
                    .build();
            // execute() blocks until the response arrives or a timeout fires; a timeout or network
            // failure throws into the catch below, so the method returns null.
            response = client.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    Log.d(TAG,"request successful:"+result);
                    return result;
                }
            } finally {
                // Runs on both the 2xx and the non-2xx path, so the body is released even when no
                // text is returned.
                if (response != null)
                    response.body().close();

            }
        } catch (Exception e) {
            Log.e(TAG,"request error:"+e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

    }
}
