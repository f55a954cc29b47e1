/*
 * Receives ProductionLoadTask events for AlbumProductionFragment and writes the results straight
 * into its fields. onStart shows the progress bar; onResult appends a page or marks the end, then
 * refreshes the view.
 */
package app.ui;

import android.view.View;

import com.syrarel.khmersong68.R;

import app.callback.SearchCallback;
import app.model.Artist;

import java.util.List;

class ProductionLoadCallback implements SearchCallback {

    final AlbumProductionFragment fragment;

    ProductionLoadCallback(AlbumProductionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        // Only the first page hides the grid and the error view. Later pages keep the loaded rows
        // visible while the spinner shows.
        if (fragment.page == 1) {
            fragment.emptyContainer.setVisibility(View.GONE);
            fragment.albumList.setVisibility(View.GONE);
        }
        fragment.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(String result, List<Artist> albums) {

        if (fragment.context != null) {
            // Send result to adapter
            if (result.equals("1")){
                // An empty "1" result ends paging, but updateView keeps the grid while albums has
                // items, so the error shows only when page 1 was empty. A non-empty page moves
                // page on, for example from 1 to 2.
                if(albums.isEmpty()) {
                    fragment.endReached = true;
                    fragment.errorMessage = fragment.getString(R.string.err_no_playlist_found);
                    fragment.updateView();
                }else{
                    fragment.page ++;
                    fragment.albums.addAll(albums);
                    fragment.showAlbums();
                }
            } else if(result.equals("-1")) {
                fragment.endReached = true;
                fragment.errorMessage = fragment.getString(R.string.err_no_playlist_found);
            }
            // Runs for every result. Results other than "1" and "-1" keep the errorMessage set
            // earlier.
            fragment.updateView();
        }
    }
}
