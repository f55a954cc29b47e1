/*
 * Applies SongLoadTask progress and results to SongDetailActivity's fields. onStart hides the list
 * and empty view only before anything has loaded, so earlier pages stay visible while more load.
 * onSongsLoaded appends filtered songs and advances the requested page, or records an end-of-data
 * or server error.
 */
package com.syrarel.khmersong68;

import android.view.View;

import app.callback.SongLoadListener;
import app.model.Song;

import java.util.List;

class SongDetailCallback implements SongLoadListener {
    final SongDetailActivity activity;

    SongDetailCallback(SongDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        if (activity.songs.size() == 0) {
            activity.emptyContainer.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.GONE);
        }
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSongsLoaded(String strResponse, List<Song> songs) {
        // If context is not set nothing is applied, and loading stays true.
        if (activity.context != null) {
            if (strResponse.equals("1")) {
                // A successful but empty page marks the end, so the scroll listener stops asking
                // for more.
                if (songs.size() == 0) {
                    activity.allLoaded = true;
                    activity.errorMessage = activity.getString(R.string.err_no_songs_found);
                    activity.updateEmptyState();
                } else {
                    activity.songs.addAll(activity.helper.filterList(songs));
                    // The page advances only after songs arrive, so a server error retries the
                    // same page.
                    activity.selectedItem.setPage(activity.selectedItem.getPage() + 1);
                    activity.updateAdapter();
                }
            } else {
                activity.errorMessage = activity.getString(R.string.err_server);
                activity.updateEmptyState();
            }
            activity.progressBar.setVisibility(View.GONE);
            activity.loading = false;
        }
    }
}
