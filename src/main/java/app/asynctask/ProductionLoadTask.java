/*
 * Builds the productions search request for PageLoadTask, which fetches it and hands Artist
 * objects back to SearchCallback.
 */
package app.asynctask;

import android.net.Uri;

import app.callback.SearchCallback;
import app.model.Artist;
import app.task.PageLoadTask;

/**
 * One page of productions whose title holds the query. A failed request reports "0".
 */
public class ProductionLoadTask extends PageLoadTask<Artist> {

    public ProductionLoadTask(SearchCallback callback, int page, String query) {
        // Uri.encode escapes the query, so spaces or an & in it cannot break the URL.
        super("/productions?search=" + Uri.encode(query) + "&page=" + page,
                Artist.class, "0", callback::onStart, callback::onResult);
    }
}
