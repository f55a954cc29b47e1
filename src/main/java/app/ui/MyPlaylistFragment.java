/*
 * Shows the playlist names from FavoriteStore in a plain ListView, which is the whole inflated
 * layout. loadPlaylists rereads the store and can be called again within the package to refresh
 * the list. A tap passes the row position to PlaylistListener.onProgress.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrarel.khmersong68.R;

import app.ads.FavoriteStore;
import app.model.TagGroup;

import java.util.ArrayList;

/**
 * Lists the playlists kept in FavoriteStore by name; a tap opens one through PlaylistListener.
 */
public class MyPlaylistFragment extends Fragment {

    /**
     * Package-visible so that same-package code can refill it.
     */
    ArrayAdapter<TagGroup> playlistAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView playlistView = (ListView) inflater.inflate(R.layout.fragment_my_playlist, container, false);
        // Sets the row text to the playlist name; the stock ArrayAdapter would show
        // TagGroup.toString instead.
        playlistAdapter = new ArrayAdapter<TagGroup>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        playlistView.setAdapter(playlistAdapter);
        PlaylistListener listener = new PlaylistListener(this);
        // The position follows the order of getPlaylists, oldest playlist first.
        playlistView.setOnItemClickListener((parent, view, position, id) -> listener.onProgress(position));
        // Filled before the view is returned, so the list has rows when first shown. This reads
        // the database on the main thread.
        loadPlaylists();
        return playlistView;
    }

    void loadPlaylists() {
        // Clearing first keeps rows from doubling when this is called again.
        playlistAdapter.clear();
        playlistAdapter.addAll(FavoriteStore.getInstance(getActivity()).getPlaylists());
    }
}
