/*
 * Each task does one fetch in the background and exposes the raw body, the parsed JSON and an
 * error message through getters. Callers set the link, execute the task, then poll getRunning and
 * getSuccess. doInBackground writes the instance fields and the caller reads them. The object
 * parse is tried first, so a body that parses as an object leaves jArr empty. Only a body that
 * fails as an object is tried as an array.
 */
package com.pritedex.flextour4;

import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches sourceLink and parses the body as a JSON object, or else as an array. Each parser keeps
 * its own state.
 */
public class JSONparser extends AsyncTask<Application, Void, Void> {
    JSONArray jArr;
    JSONObject jObj;
    String json = "";
    String sourceLink = "";
    String errorString = "";
    boolean success = false;
    boolean running = false;
    boolean cancelled = true;
    boolean expectResponse = true;

    public JSONparser() {
        super();
        jArr = new JSONArray();
        jObj = new JSONObject();
        json = "";
        sourceLink = "";
        success = false;
        running = false;
        cancelled = true;
        expectResponse = true;
    }

    /**
     * With expResponse false, a body that was read but parses as neither object nor array still
     * counts as success.
     */
    public JSONparser(boolean expResponse) {
        super();
        jArr = new JSONArray();
        jObj = new JSONObject();
        json = "";
        sourceLink = "";
        success = false;
        running = false;
        cancelled = true;
        expectResponse = expResponse;
    }

    /**
     * The getters never return null: a null array or object is replaced by a new empty one.
     */
    public JSONArray getArray() {
        return jArr == null ? new JSONArray() : jArr;
    }

    public JSONObject getObject() {return jObj == null ? new JSONObject() : jObj;}

    public String getStringResponse() {
        return json;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean getSuccess() {
        return success;
    }

    public boolean getRunning() {
        return running;
    }

    /**
     * running is cleared here because AsyncTask does not call onPostExecute for a cancelled task.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        cancelled = true;
        running = false;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public void setSourceLink(String sl) {
        sourceLink = sl;
    }

    @Override
    protected Void doInBackground(Application... params) {
        InputStream is = null;
        boolean received = false;

        running = true;
        success = false;
        cancelled = false;

        try {

            // setSourceLink must be called before execute. errorString is only set on failure and
            // never cleared.
            URL url = new URL(sourceLink);
            URLConnection urlConnection = url.openConnection();
            is = new BufferedInputStream(urlConnection.getInputStream());

        } catch (UnsupportedEncodingException e) {
            Log.d("JSONparser", "UnsupportedEncodingException :" + e.getMessage());
            errorString = "UnsupportedEncodingException :" + e.getMessage();
            success = false;
        } catch (IOException e) {
            Log.d("JSONparser", "IOException :" + e.getMessage());
            errorString = "IOException :" + e.getMessage();
            success = false;
        } catch (Exception e) {
            Log.d("JSONparser", "Exception :" + e.getMessage());
            errorString = "Exception during URL connection:" + e.getMessage();
            success = false;
        }
        // When the connection failed, errorString already holds the reason and the task ends with
        // success false.
        if (is == null) {
            return null;
        }

        try {
            // The body is decoded as UTF-8. readLine drops line endings, so each line is rejoined
            // with a newline and a two-line body comes back with a trailing newline.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();

            json = sb.toString();
            received = true;
        } catch (Exception e) {
            Log.d("JSONparser", "Exception during buffered reader :" + e.getMessage());
            errorString = "Exception during buffered reader :" + e.getMessage();
            success = false;
        }

        Log.d("JSONparser string:", json);
        try {
            // A body of {"a":1} succeeds as an object. A body of [1,2] fails the object parse and
            // succeeds as an array. An empty body fails both.
            jObj = new JSONObject(json);
            success = true;
        } catch (Exception e) {
            try {
                jArr = new JSONArray(json);
                success = true;
            } catch (Exception e2) {
                //Sometimes there is no expected string response, but a body must have been read
                if (expectResponse || !received) {
                    // If reading failed, received is false and json keeps its earlier value, so
                    // even a parser built without expecting a response reports failure here.
                    Log.d("JSONparser", "Exception during parsing string:" + e.getMessage());
                    errorString = "Exception during parsing string:" + e.getMessage();
                    success = false;
                } else {
                    success = true;
                }
            }
        } finally {
            try {
                is.close();
            } catch (Exception squelch) {
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // running is cleared only after all result fields are set, so a caller that sees running
        // false can read them.
        running = false;
    }

}
