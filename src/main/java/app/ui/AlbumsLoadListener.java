/*
 * Receives the album task's callbacks and applies them to an AlbumsFragment by writing its
 * package-private fields and calling its display methods. onStart shows the progress bar;
 * onAlbumsLoaded appends data, advances the page, records errors and clears the loading flag.
 */
package app.ui;

import android.view.View;

import com.syrarel.khmersong68.R;

import app.callback.AlbumLoadCallback;
import app.model.Album;

import java.util.List;

class AlbumsLoadListener implements AlbumLoadCallback {
    final AlbumsFragment fragment;

    AlbumsLoadListener(AlbumsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {

        // Only a first-page load hides the grid and the error panel; later pages keep the grid
        // visible under the progress bar.
        if (fragment.page == 1) {
            fragment.emptyView.setVisibility(View.GONE);
            fragment.recyclerView.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAlbumsLoaded(String code, List<Album> data) {
        // Example: page 1 brings 10 albums, page becomes 2 and the grid shows. If page 2 comes
        // back empty, endReached is set but the 10 albums keep the grid visible. Codes other than
        // "1" and "-1" leave endReached false, so scrolling may request the same page again.
        if (code.equals("1")) {
            if (data.isEmpty()) {

                fragment.endReached = true;
                fragment.errorMessage = fragment.getString(R.string.err_no_albums_found);
                fragment.updateEmptyState();

            } else {
                fragment.albums.addAll(data);
                fragment.page++;
                fragment.showAlbums();
            }
        } else if (code.equals("-1")) {
            fragment.endReached = true;
            fragment.errorMessage = fragment.getString(R.string.err_no_albums_found);
        } else {
            fragment.errorMessage = fragment.getString(R.string.err_server);
        }
        fragment.progressBar.setVisibility(View.GONE);
        fragment.loading = false;
        fragment.updateEmptyState();
    }
}
