/*
 * Runs one GET request off the UI thread and delivers a single string to the CallReturn listener
 * on the UI thread. doInBackground first checks for an active network, then fetches uri[0] through
 * an OkHttpClient built on first use. It turns every failure into a marker string ("NoInterNet",
 * "IOException" or "Exception") instead of letting it escape. onPostExecute then passes whatever
 * string was produced, or null for a missing body, to callReturn.
 */
package com.rensatra.tick.Component;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.rensatra.tick.OtherUtils.CallReturn;
import com.rensatra.tick.OtherUtils.Utilities;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Async task that fetches the given URL in the background and hands the
 * response text (or an error marker) to the CallReturn listener.
 */
public class HttpCall extends AsyncTask<String, String, String> {
    /**
     * Applied separately to the connect, read and write phases, so a slow server can take longer
     * than 20 seconds overall.
     */
    public static final int HTTP_TIMEOUT = 20000; // milliseconds
    /**
     * Built at most once per instance; because an AsyncTask can only be executed once, each
     * HttpCall uses its own client.
     */
    private OkHttpClient mOkHttpClient;
    Context context;
    CallReturn callReturn;

    public HttpCall(Context context, CallReturn callReturn) {
        this.context = context;
        this.callReturn = callReturn;
    }

    @Override
    protected String doInBackground(String... uri) {
        // Only the first argument is used. Calling execute with no arguments fails here, before
        // the try block that converts errors into markers.
        Utilities.println("Http Call = " + uri[0]);
        String responseString;
        try {
            // The listener cannot tell a body that equals one of the marker words apart from a
            // real failure, because both arrive as plain strings.
            if (isNetworkConnected()) {
                responseString = getInternetData(uri[0]);
            } else {
                responseString = "NoInterNet";
            }
        } catch (IOException e) {
            responseString = "IOException";
            Utilities.handleException(e);
        } catch (Exception e) {
            responseString = "Exception";
            Utilities.handleException(e);
        }
        Utilities.println("Http Call response = " + responseString);
        return responseString;
    }

    /**
     * Treats the device as online whenever the system reports an active network; no request is
     * attempted when none is reported.
     */
    public boolean isNetworkConnected() {
        final ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null;
    }

    /**
     * Runs on the UI thread after doInBackground returns, so the listener may update views
     * directly; callReturn must not be null.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callReturn.onCallCompleted(result);

    }

    private OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                    .writeTimeout(HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * Returns the body text, or null when the response has no body. A non-2xx status is raised as
     * an IOException carrying the code; for example, 404 gives "Unexpected HTTP response code:
     * 404", which the caller reduces to "IOException".
     */
    private String getInternetData(String uri) throws IOException {
        String data = null;

        Call call = null;
        try {
            OkHttpClient client = getOkHttpClient();

            Request request = new Request.Builder()
                    .url(uri)
                    .build();
            call = client.newCall(request);

            // Blocks this background thread until the response headers arrive or a timeout fires.
            Response response = call.execute();

            if (!response.isSuccessful()) {
                throw new IOException("Unexpected HTTP response code: " + response.code());
            }

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                data = responseBody.string();
                responseBody.close();
            }
        }
        catch(SocketTimeoutException ex)
        {
            Utilities.println("Request timed out: " + ex.getMessage());
            throw ex;
        } catch(IOException ex)
        {
            Utilities.println("Failed to retrieve data from server: " + ex.getMessage());
            throw ex;
        } finally
        {
            // Runs on every exit once the call exists, including after a failure or a non-2xx
            // status.
            if(call != null)
                call.cancel();
        }

        return data;
    }
}
