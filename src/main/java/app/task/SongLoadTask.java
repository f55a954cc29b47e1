/*
 * Builds the song listing URL from SearchParams for PageLoadTask. The page number comes from the
 * params, so callers advance it there.
 */
package app.task;

import app.callback.SongLoadListener;
import app.model.SearchParams;
import app.model.Song;

/**
 * One page of songs for the params' type (ALBUM, SORT or SEARCH_MUSIC) and query; the query is
 * sent as given, its spaces already %20. A failed request reports "-1", the server error.
 */
public class SongLoadTask extends PageLoadTask<Song> {

    public SongLoadTask(SongLoadListener listener, SearchParams params) {
        // Unlike the other load tasks, type and query go into the URL without Uri.encode.
        super("/songs?type=" + params.getType() + "&query=" + params.getQuery() + "&page=" + params.getPage(),
                Song.class, "-1", listener::onStart, listener::onSongsLoaded);
    }
}
