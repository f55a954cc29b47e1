/*
 * The shared base for paged list requests. A subclass supplies the URL path, the element class and
 * the code to report on failure. The task runs onStart on the main thread and fetches and parses
 * the JSON array off it. It then gives onPage the status code with either the parsed list or the
 * empty list it started with. Each instance runs once, since AsyncTask allows only one execute.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import app.ads.AppConfig;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * GETs one page of a list (a JSON array) from the music API in the background: onStart before,
 * then "1" and the page, or the task's failure code and an empty list, to onPage.
 */
public abstract class PageLoadTask<T> extends AsyncTask<String, Void, String> {

    /**
     * One Gson for all tasks of every type.
     */
    private static final Gson gson = new Gson();

    private final String url;
    private final Class<T> type;
    private final String failureCode;
    private final Runnable onStart;
    private final BiConsumer<String, List<T>> onPage;
    /**
     * Starts empty and is replaced only after a successful parse, so a failure delivers an empty
     * list, never null.
     */
    private List<T> page = new ArrayList<>();

    /**
     * @param path the request's path and query under AppConfig.baseUrl, taken when the task is made
     */
    protected PageLoadTask(String path, Class<T> type, String failureCode, Runnable onStart,
                           BiConsumer<String, List<T>> onPage) {
        // The URL is fixed here, and any params passed to execute are ignored.
        this.url = AppConfig.baseUrl + path;
        this.type = type;
        this.failureCode = failureCode;
        this.onStart = onStart;
        this.onPage = onPage;
    }

    @Override
    protected void onPreExecute() {
        onStart.run();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            MusicApi.fetch(url, null, answer);
            // T is erased at runtime, so TypeToken.getParameterized builds List<T> from type; Gson
            // then creates the elements, for example Song objects.
            List<T> items = gson.fromJson(answer.toString("UTF-8"), TypeToken.getParameterized(List.class, type).getType());
            if (items == null) {
                // Gson gives null for an empty body. That case is treated like malformed JSON, so
                // the failure code is reported.
                throw new JsonParseException("empty answer");
            }
            page = items;
            return "1";
        } catch (IOException | JsonParseException e) {
            Log.w("PageLoadTask", url + ": " + e.getMessage());
            return failureCode;
        }
    }

    @Override
    protected void onPostExecute(String code) {
        onPage.accept(code, page);
    }
}
