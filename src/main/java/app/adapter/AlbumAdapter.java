/*
 * Adapts TitleAdapter to albums: each cell shows the album's title, and a tap passes the album's
 * position in the given list on to Callback.onClick.
 */
package app.adapter;

import android.content.Context;

import app.model.Album;

import java.util.ArrayList;

/**
 * The album grid: a titled cell for each album.
 */
public class AlbumAdapter extends TitleAdapter<Album> {

    public interface Callback {
        void onClick(int position);
    }

    public AlbumAdapter(Context context, Callback callback, ArrayList<Album> albums) {
        // The method reference turns Callback into the IntConsumer that TitleAdapter calls with
        // the tapped position.
        super(context, callback::onClick, albums);
    }

    /**
     * The grid has no header rows: every album takes one column.
     */
    public boolean isHeader(int position) {
        return false;
    }

    @Override
    String titleOf(Album album) {
        return album.getTitle();
    }
}
