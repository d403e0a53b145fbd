/*
 * Performs one HTTP call off the main thread. doInBackground builds the full URL from the
 * RequestPackage, reads the whole response into memory and decodes it as UTF-8. AsyncTask then
 * passes that string, or null, to onPostExecute, which hands it to the Listener.
 */
package org.ixredor.lastfm.server;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request over HttpURLConnection on a worker thread and hands the body to the Listener
 * on the main thread: null when there is no body or the request fails.
 */
public class RestRequest extends AsyncTask<RequestPackage, Void, String> {

    public interface Listener {
        void getResult(String result);
    }

    private Listener listener;

    public RestRequest(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(RequestPackage... params) {
        // Only the first package is used; calling execute with no argument would throw here.
        RequestPackage requestPackage = params[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(requestPackage.getUrl() + "?" + requestPackage.getEncodedParams()).openConnection();
            connection.setRequestMethod(requestPackage.getMethod());

            // For an error status such as 404, getInputStream throws an IOException, so such
            // replies end in the catch and yield null.
            InputStream stream = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            stream.close();
            // An empty body also maps to null, so the listener cannot tell an empty reply from a
            // failed one.
            return body.size() == 0 ? null : body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.getResult(result);
    }
}
