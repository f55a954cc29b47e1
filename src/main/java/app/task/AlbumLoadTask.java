/*
 * Builds the album search URL for PageLoadTask and routes its start and its result to
 * AlbumLoadCallback.
 */
package app.task;

import android.net.Uri;

import app.callback.AlbumLoadCallback;
import app.model.Album;

/**
 * One page of albums whose title holds the search text, of one production when its id is given.
 * A failed request reports "0", which the callers show as the server error.
 */
public class AlbumLoadTask extends PageLoadTask<Album> {

    public AlbumLoadTask(AlbumLoadCallback callback, String search, String productionId, int page) {
        // Both values are encoded, and an empty production id still sends "production=" with
        // nothing after it.
        super("/albums?search=" + Uri.encode(search) + "&production=" + Uri.encode(productionId) + "&page=" + page,
                Album.class, "0", callback::onStart, callback::onAlbumsLoaded);
    }
}
