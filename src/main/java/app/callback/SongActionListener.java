package app.callback;

import app.model.Song;

/**
 * Listener interface for handling song actions like play, download, and favourite.
 */
public interface SongActionListener {
    /**
     * Called when a song is selected to play.
     *
     * @param song the selected song
     * @param position the position of the song in the list
     */
    void onPlay(Song song, int position);



    void onDownload(Song song,int position);
    
    /**
     * Called when a song's favourite button is tapped, to add or remove it.
     *
     * @param song the selected song
     * @param position the position of the song in the list
     */
    void onFavorite(Song song, int position);
}
