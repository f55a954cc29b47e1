package app.callback;

import app.model.Artist;

import java.util.List;

public interface SearchCallback {
    void onStart();

    /**
     * The status code ("1" on success) is passed back with the results it produced.
     */
    void onResult(String code, List<Artist> results);
}
