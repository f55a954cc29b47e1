/*
 * Receives album-loading events for AlbumByProduction and writes the results straight into that
 * activity's fields. onStart resets the list before the first page. onAlbumsLoaded appends a page
 * and advances the page counter, or records why loading stopped, then always clears the loading
 * flag.
 */
package com.syrarel.khmersong68;

import android.view.View;

import app.callback.AlbumLoadCallback;
import app.model.Album;

import java.util.List;

class AlbumByProductionCallback implements AlbumLoadCallback {
    final AlbumByProduction activity;

    AlbumByProductionCallback(AlbumByProduction activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // Only page 1 starts from an empty list; later pages keep the earlier albums so new ones
        // are appended below them.
        if (activity.page == 1) {
            if (!activity.albums.isEmpty()) {
                activity.albums.clear();
            }
            activity.emptyContainer.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.GONE);
        }
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAlbumsLoaded(String strResponse, List<Album> albums) {
        // A "1" with no albums and a "-1" both set allLoaded; any other response code is reported
        // as a server error.
        if (strResponse.equals("1")) {
            if (albums.isEmpty()) {
                activity.allLoaded = true;
                activity.errorMessage = activity.getString(R.string.err_no_albums_found);
                activity.updateEmptyState();
            } else {
                activity.albums.addAll(albums);
                activity.updateAdapter();
                // The page advances only after a non-empty page, so a failed request retries the
                // same page.
                activity.page = activity.page + 1;
            }
        } else if (strResponse.equals("-1")) {
            activity.allLoaded = true;
            activity.errorMessage = activity.getString(R.string.err_no_albums_found);
        } else {
            activity.errorMessage = activity.getString(R.string.err_server);
        }
        activity.progressBar.setVisibility(View.GONE);
        activity.loading = false;
        activity.updateEmptyState();
    }
}
