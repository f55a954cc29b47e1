/*
 * The contract for SongLoadTask's listeners. Both methods run on the main thread, onStart first,
 * and a failure delivers an empty list.
 */
package app.callback;

import app.model.Song;

import java.util.List;

/**
 * Receives one page of songs from SongLoadTask: "1" with the page on success, "-1" on a server
 * error.
 */
public interface SongLoadListener {
    void onStart();

    void onSongsLoaded(String code, List<Song> songs);
}
