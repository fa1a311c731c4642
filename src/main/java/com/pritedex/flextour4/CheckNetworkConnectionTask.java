/*
 * Checks network reachability by fetching a fixed web page on a background thread and reading the
 * whole body. It then reports the result on the UI thread into
 * GlobalAppData.checkConnectionToNetworkSuccess. All state is static, so every instance shares one
 * set of flags and one application reference, and constructing a new task resets them. success
 * becomes true only after the body has been read to its end. Any failure to connect or read leaves
 * it false.
 */
package com.pritedex.flextour4;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckNetworkConnectionTask extends AsyncTask<String, Void, Void> {

    private static boolean cancelled = true;
    private static String sourceLink = "";
    private static boolean success = false;
    private static boolean running = false;

    private static GlobalAppData gadReference = null;

    private static final String ns = null;

    public CheckNetworkConnectionTask(GlobalAppData gadref) {
        super();
        sourceLink = "https://www.google.dk";
        success = false;
        running = false;
        cancelled = true;
        gadReference = gadref;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancelled = true;
        running = false;
        success = false;
        gadReference = null;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean getRunning() {
        return running;
    }

    @Override
    protected Void doInBackground(String... params) {
        InputStream input;

        Log.d("CheckNetworkConnection", "Starting doInBackground");
        // The flags are set when the background run starts, so running stays false between
        // construction and execution.
        running = true;
        success = false;
        cancelled = false;


        //connect by fetching from url
        try {
            input = getInputStream(sourceLink);
        } catch (UnsupportedEncodingException e) {
            Log.d("CheckNetworkConnection", "UnsupportedEncodingException :" + e.getMessage() + "_" + e.getStackTrace().toString());
            success = false;
            running = false;
            return null;
        } catch (IOException e) {
            Log.d("CheckNetworkConnection", "IOException :" + e.getMessage() + "_" + e.getStackTrace().toString());
            success = false;
            running = false;
            return null;
        } catch (Exception e) {
            Log.d("CheckNetworkConnection", "Exception :" + e.getMessage() + "_" + e.getStackTrace().toString());
            success = false;
            running = false;
            return null;
        }

        // The body is read only to prove the connection works, and the collected text is
        // discarded.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input))) {
            StringBuilder buffer = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append('\n');
            }
        } catch (Exception e) {
            Log.d("CheckNetworkConnection", "Execution exception: " + e.getMessage());
            e.printStackTrace();
            // This return does not clear running. onPostExecute clears it when doInBackground
            // returns.
            success = false;
            return null;
        }

        success = true;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The result is copied into the application object here, on the UI thread, rather than
        // from the background thread.
        gadReference.checkConnectionToNetworkSuccess = this.getSuccess();
        Log.d("CheckNetworkConnection", "Check done. Status:" + success);
        running = false;
    }

    private InputStream getInputStream(String url) throws IOException {

        URL urlObject = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
        // Connecting may take up to 5 seconds, and each read may then wait up to 10 seconds.
        // Caching is off, so the response comes over the network.
        urlConnection.setReadTimeout(10000 /*milliseconds*/);
        urlConnection.setConnectTimeout(5000 /* milliseconds */);
        urlConnection.setRequestMethod("GET");
        urlConnection.setUseCaches(false);
        urlConnection.connect();
        return urlConnection.getInputStream();
    }

}
