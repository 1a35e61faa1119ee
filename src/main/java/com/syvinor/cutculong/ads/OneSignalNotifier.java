/*
 * Maps the ad SDK's free-text errors onto the three status strings in StatusMessages, and sends
 * such a status to the ad-config server. Each notify method builds one GET with the status,
 * StatusMessages.fullId and the package name, fetches it with HttpFetcher in an AsyncTask, and
 * passes the body back through Listener on the main thread.
 */
package com.syvinor.cutculong.ads;

import android.net.Uri;
import android.os.AsyncTask;

import com.facebook.ads.AdError;

/**
 * Turns the ad SDK's error messages into statuses, and reports blocked or missing ids to the
 * ad-config server.
 */
public class OneSignalNotifier {

    public interface Listener {
        /**
         * serverResp is the response body, or null when HttpFetcher failed.
         */
        void onComplete(String serverResp);
    }

    /**
     * blockId when the id was loaded too often, blockApp when the app is blocked, noId when it has
     * no valid id; any other message comes back unchanged.
     */
    public static String toStatusMessage(String msg) {
        if (msg == null)
            return null;
        // Matching uses the lowercased text and the checks run in order, so a message that has
        // both "too frequently" and "blocked" gives blockId. "Invalid placement id" gives noId,
        // and "No fill" comes back unchanged.
        String text = msg.toLowerCase();
        if (msg.equals(AdError.LOAD_TOO_FREQUENTLY.getErrorMessage()) || text.contains("too frequently"))
            return StatusMessages.blockId;
        if (text.contains("blocked"))
            return StatusMessages.blockApp;
        if (text.contains("invalid") || text.contains("not valid"))
            return StatusMessages.noId;
        return msg;
    }

    public static void notifyBlockId(Listener listener) {
        report(StatusMessages.blockId, listener);
    }

    public static void notifyBlockApp(Listener listener) {
        report(StatusMessages.blockApp, listener);
    }

    public static void notifyNoId(Listener listener) {
        report(StatusMessages.noId, listener);
    }

    /**
     * One GET off the main thread with the status, the current full id and the package name; the
     * server's answer (null on failure) goes to the listener on the main thread.
     */
    private static void report(String status, final Listener listener) {
        // appendQueryParameter encodes each value, and String.valueOf turns a null fullId into the
        // text "null".
        final String url = Uri.parse("http://ads-config.example/api/report").buildUpon()
                .appendQueryParameter("status", status)
                .appendQueryParameter("adsid", String.valueOf(StatusMessages.fullId))
                .appendQueryParameter("packagename", "com.syvinor.cutculong")
                .build().toString();
        // onPostExecute calls the listener without a null check, so listener must not be null; run
        // from the main thread so that the listener runs there.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new HttpFetcher().fetch(url);
            }

            @Override
            protected void onPostExecute(String serverResp) {
                listener.onComplete(serverResp);
            }
        }.execute();
    }
}
