/*
 * Connects playlist list events to MyPlaylistFragment: tapping a row opens
 * SongByMyPlaylistActivity for that row, and onComplete reloads the playlists.
 */
package app.ui;

import android.content.Intent;

import com.syrarel.khmersong68.SongByMyPlaylistActivity;

import app.callback.ProgressCallback;

class PlaylistListener implements ProgressCallback {

    final MyPlaylistFragment fragment;

    PlaylistListener(MyPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int position) {
        Intent intent  = new Intent(fragment.getActivity(), SongByMyPlaylistActivity.class);
        // The adapter item at the tapped position is passed under the key "item".
        intent.putExtra("item", fragment.playlistAdapter.getItem(position));
        fragment.startActivity(intent);
    }

    @Override
    public void onComplete() {
        fragment.loadPlaylists();
    }
}
