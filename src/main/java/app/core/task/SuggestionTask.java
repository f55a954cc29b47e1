/*
 * Sends one suggestion in the background through MusicApi and reports the outcome to a
 * SuggestionCallback on the main thread. The request string is sent as the body exactly as it was
 * given.
 */
package app.core.task;

import android.os.AsyncTask;
import android.util.Log;

import app.ads.AppConfig;
import app.core.callback.SuggestionCallback;
import app.task.MusicApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * POSTs a suggestion (the JSON of LocalSongStore.buildSuggestionRequest) to the music API: "1"
 * when the server took it, "0" otherwise.
 */
public class SuggestionTask extends AsyncTask<Void, Void, String> {

    private final SuggestionCallback callback;
    private final String request;

    public SuggestionTask(SuggestionCallback callback, String request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // The JSON body makes this a POST. The response goes into a buffer that is thrown
            // away, because only a 200 status matters.
            MusicApi.fetch(AppConfig.baseUrl + "/suggestions", request, new ByteArrayOutputStream());
            return "1";
        } catch (IOException e) {
            // Timeouts, connection errors and non-200 statuses all arrive here as an IOException.
            Log.w("SuggestionTask", e.getMessage());
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result);
    }
}
